/*
 * Declares what a prepared statement text offers: execute takes the parameter values and a warning
 * listener, getResults hands back the outcomes in statement order, and cancelExecute and close end
 * the work.
 */
package com.amazon.hiveserver2.dsi.dataengine.interfaces;

import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A prepared statement text that can be executed, re-executed and cancelled.
 */
public interface IQueryExecutor {
  /**
   * The context lists the parameter values in marker order.
   */
  void execute(ExecutionContexts context, IWarningListener warningListener) throws ErrorException;

  ExecutionResults getResults() throws ErrorException;

  ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

  void cancelExecute() throws ErrorException;

  void close();
}
