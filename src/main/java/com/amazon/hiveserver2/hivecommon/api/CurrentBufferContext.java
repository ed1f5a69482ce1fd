package com.amazon.hiveserver2.hivecommon.api;

/**
 * The buffer that a result set reads its rows from, and its row there.
 */
public class CurrentBufferContext {
  public RowsetBuffer m_currentBuffer;
  public int m_currentRow = -1;
}
