/*
 * Holds one value per parameter of a prepared query and hands the values to S3Statement's execute.
 * The constructor prepares the text, sizes the parameter array from the query executor's parameter
 * metadata, and marks every slot with the UNSET marker. Setters store values by 1-based index.
 * execute() refuses to run while any slot is still UNSET, then passes a copy of the values; the
 * values stay in place for the next run until clearParameters resets them. executeQuery and
 * executeUpdate call execute() and then read the result from the inherited statement state.
 */
package com.amazon.hiveserver2.jdbc.jdbc3;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.common.SConnection;
import com.amazon.hiveserver2.jdbc.common.SParameterMetaData;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The JDBC 3 prepared statement: the text is prepared once, and each execution hands on the
 * parameter values set since.
 */
public class S3PreparedStatement extends S3Statement implements PreparedStatement {
  /**
   * Marks a parameter that has no value yet; it differs from null, which setNull stores as a real
   * SQL NULL.
   */
  private static final Object UNSET = new Object();

  /**
   * One slot per parameter, index i holding parameter i + 1; the length is fixed at construction.
   */
  private final Object[] m_parameters;

  public S3PreparedStatement(String sql, IStatement statement, SConnection connection, int resultSetType) throws SQLException {
    super(statement, connection, resultSetType);
    prepare(sql);
    try {
      // The array length is the number of parameters the query executor reports; a DSI failure
      // here is converted to an SQLException and the statement is not built.
      m_parameters = new Object[m_queryExecutor.getMetadataForParameters().size()];
    } catch (ErrorException e) {
      throw toSQLException(e);
    }
    // Fills every slot with UNSET, so execute fails until each parameter has been set.
    clearParameters();
  }

  /**
   * Shared by all supported setters. It checks that the statement is open and that the index is
   * between 1 and the parameter count, then stores the value, replacing any earlier one. Index 0
   * or count + 1 fails with INVALID_COLUMN_ERR.
   */
  private void setParameter(int index, Object value) throws SQLException {
    checkOpen();
    if (index < 1 || index > m_parameters.length) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_COLUMN_ERR, String.valueOf(index));
    }
    m_parameters[index - 1] = value;
  }

  @Override
  public boolean execute() throws SQLException {
    // Reports the first unset parameter by its 1-based number; with three parameters and only 1
    // and 3 set, the error names 2.
    for (int i = 0; i < m_parameters.length; i++) {
      if (UNSET == m_parameters[i]) {
        throw ExceptionConverter.error(HiveJDBCMessageKey.PARAMETER_NOT_SET_ERR, String.valueOf(i + 1));
      }
    }
    // A copy of the array is passed, so later setter calls do not alter the list handed to the
    // inherited execute; the values stay set for reuse on the next execution.
    return execute(Arrays.asList(m_parameters.clone()));
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    execute();
    // Returns the first result set the inherited statement holds after the run.
    return getFirstResultSet();
  }

  @Override
  public int executeUpdate() throws SQLException {
    execute();
    // A negative update count, such as the -1 JDBC uses when there is no count, is reported as 0.
    return Math.max(0, getUpdateCount());
  }

  @Override
  public void clearParameters() {
    // Resets to UNSET, not null, so cleared parameters must be set again before execute.
    Arrays.fill(m_parameters, UNSET);
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    checkOpen();
    // The metadata receives only the parameter count.
    return new SParameterMetaData(m_parameters.length);
  }

  @Override
  public void setNull(int index, int sqlType) throws SQLException {
    // The SQL type is ignored; null is stored, and execute counts it as set.
    setParameter(index, null);
  }

  @Override
  public void setBoolean(int index, boolean value) throws SQLException {
    // Primitive arguments are autoboxed, so the stored object is a Boolean, Byte, Integer and so
    // on.
    setParameter(index, value);
  }

  @Override
  public void setByte(int index, byte value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setShort(int index, short value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setInt(int index, int value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setLong(int index, long value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setFloat(int index, float value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setDouble(int index, double value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setBigDecimal(int index, BigDecimal value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setString(int index, String value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setDate(int index, Date value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setTimestamp(int index, Timestamp value) throws SQLException {
    setParameter(index, value);
  }

  @Override
  public void setObject(int index, Object value) throws SQLException {
    // Any object is stored as given, with no check of its type.
    setParameter(index, value);
  }

  // The java.sql methods that the driver does not support.
  public void setBytes(int a0, byte[] a1) throws SQLException { throw notSupported(); }
  /**
   * Time values and streams cannot be bound, and setBytes just above also throws, so binary
   * parameters have no setter here.
   */
  public void setTime(int a0, Time a1) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  /**
   * setObject with a target SQL type throws; only the two-argument setObject stores a value.
   */
  public void setObject(int a0, Object a1, int a2) throws SQLException { throw notSupported(); }
  /**
   * Batching throws, so each set of parameter values needs its own execute call.
   */
  public void addBatch() throws SQLException { throw notSupported(); }
  public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw notSupported(); }
  public void setRef(int a0, Ref a1) throws SQLException { throw notSupported(); }
  public void setBlob(int a0, Blob a1) throws SQLException { throw notSupported(); }
  public void setClob(int a0, Clob a1) throws SQLException { throw notSupported(); }
  public void setArray(int a0, Array a1) throws SQLException { throw notSupported(); }
  /**
   * Result metadata before execution throws; getParameterMetaData gives only the parameter count.
   */
  public ResultSetMetaData getMetaData() throws SQLException { throw notSupported(); }
  /**
   * Calendar variants throw; the plain setDate and setTimestamp store the value object unchanged.
   */
  public void setDate(int a0, Date a1, Calendar a2) throws SQLException { throw notSupported(); }
  public void setTime(int a0, Time a1, Calendar a2) throws SQLException { throw notSupported(); }
  public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { throw notSupported(); }
  /**
   * The three-argument setNull throws, unlike setNull(int, int).
   */
  public void setNull(int a0, int a1, String a2) throws SQLException { throw notSupported(); }
  public void setURL(int a0, java.net.URL a1) throws SQLException { throw notSupported(); }
  public void setRowId(int a0, RowId a1) throws SQLException { throw notSupported(); }
  public void setNString(int a0, String a1) throws SQLException { throw notSupported(); }
  public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void setNClob(int a0, NClob a1) throws SQLException { throw notSupported(); }
  public void setClob(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void setBlob(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void setNClob(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void setSQLXML(int a0, SQLXML a1) throws SQLException { throw notSupported(); }
  public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void setCharacterStream(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void setNCharacterStream(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void setClob(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void setBlob(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void setNClob(int a0, Reader a1) throws SQLException { throw notSupported(); }
}
