/*
 * Answers result-set column questions from a list of DSI IColumn objects: the count is the list
 * size, and the name, label, SQL type and type name of a column are read from its entry on each
 * call, while the other per-column questions throw.
 */
package com.amazon.hiveserver2.jdbc.common;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * java.sql.ResultSetMetaData of a result's columns.
 */
public class SResultSetMetaData implements ResultSetMetaData {
  /**
   * Stored as given, not copied, so the count and every answer follow any later change that the
   * list's owner makes to it.
   */
  private final List<? extends IColumn> m_columns;

  public SResultSetMetaData(List<? extends IColumn> columns) {
    m_columns = columns;
  }

  @Override
  public int getColumnCount() {
    return m_columns.size();
  }

  @Override
  public String getColumnName(int column) {
    // JDBC columns start at 1, so column 1 reads list index 0; 0, a negative index or one above
    // getColumnCount makes List.get throw IndexOutOfBoundsException, not SQLException. The same
    // holds for the label and type getters below.
    return m_columns.get(column - 1).getName();
  }

  @Override
  public String getColumnLabel(int column) {
    return m_columns.get(column - 1).getLabel();
  }

  @Override
  public int getColumnType(int column) {
    return m_columns.get(column - 1).getSqlType();
  }

  @Override
  public String getColumnTypeName(int column) {
    return m_columns.get(column - 1).getTypeName();
  }

  // The java.sql methods that the driver does not support.
  public boolean isAutoIncrement(int a0) throws SQLException { throw notSupported(); }
  /**
   * These, like isAutoIncrement above, throw before the index is used, so a bad index gets the
   * not-supported exception rather than an index error.
   */
  public boolean isCaseSensitive(int a0) throws SQLException { throw notSupported(); }
  public boolean isSearchable(int a0) throws SQLException { throw notSupported(); }
  public boolean isCurrency(int a0) throws SQLException { throw notSupported(); }
  public int isNullable(int a0) throws SQLException { throw notSupported(); }
  public boolean isSigned(int a0) throws SQLException { throw notSupported(); }
  public int getColumnDisplaySize(int a0) throws SQLException { throw notSupported(); }
  public String getSchemaName(int a0) throws SQLException { throw notSupported(); }
  public int getPrecision(int a0) throws SQLException { throw notSupported(); }
  public int getScale(int a0) throws SQLException { throw notSupported(); }
  public String getTableName(int a0) throws SQLException { throw notSupported(); }
  public String getCatalogName(int a0) throws SQLException { throw notSupported(); }
  public boolean isReadOnly(int a0) throws SQLException { throw notSupported(); }
  public boolean isWritable(int a0) throws SQLException { throw notSupported(); }
  public boolean isDefinitelyWritable(int a0) throws SQLException { throw notSupported(); }
  public String getColumnClassName(int a0) throws SQLException { throw notSupported(); }
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
