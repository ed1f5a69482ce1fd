package com.amazon.hiveserver2.dsi.dataengine.utilities;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;

/**
 * The outcome of one statement: a result set, or a row count.
 */
public class ExecutionResult {
  private final IResultSet m_result;
  private final long m_rowCount;

  public ExecutionResult(IResultSet result) {
    m_result = result;
    m_rowCount = -1;
  }

  public ExecutionResult(long rowCount) {
    m_result = null;
    m_rowCount = rowCount;
  }

  /** @return The result set, or null for a row count. */
  public IResultSet getResult() {
    return m_result;
  }

  public long getRowCount() {
    return m_rowCount;
  }
}
