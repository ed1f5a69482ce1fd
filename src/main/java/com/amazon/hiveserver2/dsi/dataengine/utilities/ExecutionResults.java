package com.amazon.hiveserver2.dsi.dataengine.utilities;

import java.util.ArrayList;

/**
 * The outcomes of the statements of one execution, in order.
 */
public class ExecutionResults {
  private final ArrayList<ExecutionResult> m_results = new ArrayList<>();

  public ArrayList<ExecutionResult> getResults() {
    return m_results;
  }
}
