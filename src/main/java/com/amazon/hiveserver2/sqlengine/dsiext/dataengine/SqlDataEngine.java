package com.amazon.hiveserver2.sqlengine.dsiext.dataengine;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * A data engine that reads each statement text into {@link AEStatements} and has the subclass
 * execute them.
 */
public abstract class SqlDataEngine implements IDataEngine {
  protected final SqlDataEngineContext m_context = new SqlDataEngineContext();

  @Override
  public IQueryExecutor prepare(String sql) throws ErrorException {
    return createQueryExecutor(new AEStatements(sql));
  }

  protected abstract SqlQueryExecutor createQueryExecutor(AEStatements statements) throws ErrorException;
}
