package com.amazon.hiveserver2.sqlengine.dsiext.dataengine;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * The query executor of the SQL engine: it holds the statement read from the text; the subclass
 * executes it.
 */
public abstract class SqlQueryExecutor implements IQueryExecutor {
  protected AEStatements m_aeStatements;
  protected ILogger m_log;
  private final SqlDataEngineContext m_context;

  protected SqlQueryExecutor(AEStatements statements, SqlDataEngineContext context, ILogger log) throws ErrorException {
    m_aeStatements = statements;
    m_context = context;
    m_log = log;
  }

  public SqlDataEngineContext getContext() {
    return m_context;
  }

  /**
   * @return One entry for each parameter marker of the statement.
   */
  @Override
  public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
    ArrayList<ParameterMetadata> parameters = new ArrayList<>();
    for (int i = 1; i <= m_aeStatements.getParameterCount(); i++) {
      parameters.add(new ParameterMetadata(i));
    }
    return parameters;
  }

  /**
   * @return No results: the engine itself produces none.
   */
  @Override
  public ExecutionResults getResults() throws ErrorException {
    return new ExecutionResults();
  }

  /**
   * Drops parameter data pushed in parts; this engine takes parameter values whole, so it holds
   * none.
   */
  protected void clearPushedParamData() {
  }
}
