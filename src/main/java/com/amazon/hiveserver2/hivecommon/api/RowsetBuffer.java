package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * One block of fetched rows, each an array of column values.
 */
public class RowsetBuffer {
  public final ArrayList<Object[]> m_rows = new ArrayList<>();
  /** True once the rows have been read, until the buffer is filled again. */
  public boolean m_isConsumed = true;
  public boolean m_serverHasMoreRows;
  /** The error that the server reported for this block's fetch, if any. */
  public ErrorException m_fetchError;
}
