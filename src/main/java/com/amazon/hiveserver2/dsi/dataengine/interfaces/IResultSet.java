package com.amazon.hiveserver2.dsi.dataengine.interfaces;

import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.List;

/**
 * Rows that are read forward, one column value at a time.
 */
public interface IResultSet {
  List<? extends IColumn> getSelectColumns();

  boolean moveToNextRow() throws ErrorException;

  /**
   * Puts the value of the current row's column (0-based) into the wrapper, from the given offset.
   */
  void getData(int column, long offset, DataWrapper data) throws ErrorException;

  void close();
}
