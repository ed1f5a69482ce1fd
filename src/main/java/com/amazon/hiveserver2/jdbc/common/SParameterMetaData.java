/*
 * Reports only how many parameter markers a prepared statement has; the count is fixed at
 * construction, and every per-parameter question throws.
 */
package com.amazon.hiveserver2.jdbc.common;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * java.sql.ParameterMetaData of a prepared statement's parameter markers.
 */
public class SParameterMetaData implements ParameterMetaData {
  /**
   * Set once by the constructor and never checked, so a negative value is returned as given.
   */
  private final int m_parameterCount;

  public SParameterMetaData(int parameterCount) {
    m_parameterCount = parameterCount;
  }

  @Override
  public int getParameterCount() {
    return m_parameterCount;
  }

  // The java.sql methods that the driver does not support.
  public int isNullable(int a0) throws SQLException { throw notSupported(); }
  /**
   * These throw before the index is read, so an out-of-range index gets the same not-supported
   * exception as a valid one.
   */
  public boolean isSigned(int a0) throws SQLException { throw notSupported(); }
  public int getPrecision(int a0) throws SQLException { throw notSupported(); }
  public int getScale(int a0) throws SQLException { throw notSupported(); }
  public int getParameterType(int a0) throws SQLException { throw notSupported(); }
  public String getParameterTypeName(int a0) throws SQLException { throw notSupported(); }
  public String getParameterClassName(int a0) throws SQLException { throw notSupported(); }
  public int getParameterMode(int a0) throws SQLException { throw notSupported(); }
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
