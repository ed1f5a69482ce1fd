package com.amazon.hiveserver2.hivecommon.querytranslation;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.IServerVersion;
import com.amazon.hiveserver2.hivecommon.IServerVersionUtils;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlQueryExecutor;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Translates the SQL engine's statements into HiveQL, and names the columns of their results.
 */
public interface IQueryTranslator {
  /**
   * @param executor The executor that runs the translated text and holds its results.
   * @return The HiveQL to run.
   */
  String translate(AEStatements statements, ExecutionContexts context, SqlQueryExecutor executor,
      IServerVersionUtils versionUtils, IServerVersion serverVersion, HiveJDBCSettings settings) throws ErrorException;

  /**
   * @return The columns of the last translated statement's first result, with the engine's names
   *         and the server's types; null where the engine cannot name them.
   */
  ArrayList<IColumn> getSelectColumns() throws ErrorException;
}
