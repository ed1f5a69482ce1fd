/*
 * Adapts a DSI result set to java.sql.ResultSet for reading rows in one direction only. The
 * constructor reads the column list once. next() advances the DSI cursor and tracks the position
 * in m_rowNumber. Every value getter ends in getData, which checks that the result set is open,
 * that the cursor is on a row and that the index is in range, then fetches the value and records
 * whether it was null. Typed getters convert the fetched object: integers and floats through
 * getNumber, dates and timestamps by parsing its text. Label-based getters resolve the label with
 * findColumn, whose case-insensitive map is built on first use, and scrolling, updating, streams
 * and the other listed java.sql methods throw the not-supported exception.
 */
package com.amazon.hiveserver2.jdbc.jdbc3;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;
import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.common.SResultSetMetaData;
import com.amazon.hiveserver2.jdbc.common.SStatement;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only java.sql.ResultSet over a DSI result set.
 */
public class S3ForwardResultSet implements ResultSet {
  /**
   * Supplies rows and values, and is closed by close().
   */
  protected IResultSet m_resultSet;
  /**
   * Passed to ExceptionConverter, along with m_warningListener, whenever a DSI ErrorException is
   * turned into an SQLException.
   */
  protected ILogger m_logger;
  protected IWarningListener m_warningListener;
  /**
   * Returned unchanged by getStatement.
   */
  private final SStatement m_statement;
  /**
   * Read once in initializeResultSetColumns; entry i - 1 is JDBC column i, and the list drives the
   * range checks, the label map, getObject's type switch and the metadata.
   */
  private List<? extends IColumn> m_columns;
  /**
   * Maps each lowercased label to its 1-based index; stays null until findColumn first needs it.
   */
  private Map<String, Integer> m_columnNameMap;
  /** 0 before the first row, then the row number, and -1 after the last row. */
  private int m_rowNumber;
  /**
   * Null flag of the last value fetched by getData, returned by wasNull.
   */
  private boolean m_wasNull;
  /**
   * Set once by close; checkOpen refuses navigation, value reads, label lookup and metadata after
   * that.
   */
  private boolean m_isClosed;
  /**
   * Kept for setFetchSize and getFetchSize; starts at 0.
   */
  private int m_fetchSize;

  /**
   * The column list is read right away, so getMetaData and getObject's type lookup work before the
   * first next(); the cursor starts before the first row with m_rowNumber at 0.
   */
  public S3ForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws SQLException {
    m_statement = statement;
    m_resultSet = resultSet;
    m_logger = logger;
    initializeResultSetColumns();
  }

  /**
   * Reads the columns of the DSI result set.
   */
  protected void initializeResultSetColumns() {
    // Called from the constructor; the list is kept as returned, and later code indexes it by
    // column number minus one.
    m_columns = m_resultSet.getSelectColumns();
  }

  /**
   * Maps each column label, whatever its case, to its first column index.
   */
  protected void initializeColumnNameMap() throws SQLException {
    Map<String, Integer> map = new HashMap<>();
    // Walks from the last column to the first, so when labels repeat regardless of case the lower
    // index is written last and wins; for labels ID, name, id the map ends as id to 1 and name to
    // 2.
    for (int i = m_columns.size(); i > 0; i--) {
      map.put(m_columns.get(i - 1).getLabel().toLowerCase(), i);
    }
    m_columnNameMap = map;
  }

  /**
   * Guard used before any cursor move, value read, label lookup or metadata request; fails with
   * CLOSED_OBJECT_ERR once close() has run.
   */
  private void checkOpen() throws SQLException {
    if (m_isClosed) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.CLOSED_OBJECT_ERR, "result set");
    }
  }

  /**
   * @throws SQLException if the cursor is before the first row or after the last.
   */
  protected void checkIfValidRowNumber() throws SQLException {
    checkOpen();
    // Both 0 (before the first next) and -1 (after next returned false) land here, so a read
    // before next() or after the end fails with INVALID_ROW_ERR.
    if (m_rowNumber <= 0) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_ROW_ERR);
    }
  }

  @Override
  public boolean next() throws SQLException {
    checkOpen();
    // After the end has been reached, the DSI result set is not asked again, and repeated calls
    // keep returning false.
    if (m_rowNumber < 0) {
      return false;
    }
    try {
      if (m_resultSet.moveToNextRow()) {
        m_rowNumber++;
        return true;
      }
    } catch (ErrorException e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
    // Marks the cursor as past the end; this runs only when moveToNextRow returned false, not when
    // it threw.
    m_rowNumber = -1;
    return false;
  }

  /**
   * @return The value of the current row's column (1-based), from the offset on.
   */
  protected DataWrapper getData(int columnIndex, long dataOffset) throws SQLException {
    checkIfValidRowNumber();
    // Columns are 1-based here and 0-based in the DSI call below; with three columns, 1 to 3 pass
    // and 0 or 4 fail with INVALID_COLUMN_ERR.
    if (columnIndex < 1 || columnIndex > m_columns.size()) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_COLUMN_ERR, String.valueOf(columnIndex));
    }
    DataWrapper data = new DataWrapper();
    try {
      // Offset 0 asks for the value from its start; every getter in this class passes 0.
      m_resultSet.getData(columnIndex - 1, dataOffset, data);
    } catch (ErrorException e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
    // Recorded on each successful fetch, so wasNull refers to the most recent read, including
    // reads made through getString or getNumber.
    m_wasNull = data.isNull();
    return data;
  }

  /**
   * Reduces a value to a Number for the integer and floating-point getters. SQL NULL gives 0, a
   * Number passes through, and a Boolean gives 1 or 0. Anything else is parsed from its trimmed
   * text as a BigDecimal, so " 42 " gives 42.
   */
  private Number getNumber(int columnIndex) throws SQLException {
    Object value = getData(columnIndex, 0).getObject();
    if (null == value || value instanceof Number) {
      return null == value ? 0 : (Number) value;
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      // Text that is not a number fails with SQLState 22018, the standard state for an invalid
      // character value in a cast.
      throw new SQLException(e.getMessage(), "22018", e);
    }
  }

  /**
   * Matching ignores case because both the map keys and the lookup key are lowercased; an unknown
   * label fails with INVALID_COLUMN_ERR naming the label as given.
   */
  @Override
  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    if (null == m_columnNameMap) {
      initializeColumnNameMap();
    }
    Integer index = m_columnNameMap.get(columnLabel.toLowerCase());
    if (null == index) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_COLUMN_ERR, columnLabel);
    }
    return index;
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    Object value = getData(columnIndex, 0).getObject();
    // Binary values are decoded as UTF-8 text; other non-null values use their toString form, and
    // NULL stays null.
    return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : null == value ? null : value.toString();
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object value = getData(columnIndex, 0).getObject();
    // SQL NULL reads as false, with wasNull reporting the null.
    if (value instanceof Boolean || null == value) {
      return Boolean.TRUE.equals(value);
    }
    // A number is true when its int value is non-zero, so 0.5 truncates to 0 and reads false. Text
    // is true only for "true" in any case or exactly "1", so "yes" or " true" with a leading space
    // read false.
    return value instanceof Number ? 0 != ((Number) value).intValue() : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    // Narrowing follows Number.byteValue, so out-of-range values wrap rather than fail: 300 reads
    // as 44.
    return getNumber(columnIndex).byteValue();
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    return getNumber(columnIndex).shortValue();
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    // intValue drops any fraction, so the text 4.7, parsed as a BigDecimal, reads as 4.
    return getNumber(columnIndex).intValue();
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    return getNumber(columnIndex).longValue();
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    return getNumber(columnIndex).floatValue();
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    return getNumber(columnIndex).doubleValue();
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    // Goes through the string form rather than getNumber, so the digits of the text are kept
    // exactly and NULL stays null instead of becoming 0.
    String value = getString(columnIndex);
    return null == value ? null : new BigDecimal(value.trim());
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    Object value = getData(columnIndex, 0).getObject();
    // Binary values are returned as the DSI layer gave them; anything else is encoded from its
    // string form as UTF-8.
    return value instanceof byte[] ? (byte[]) value : null == value ? null : value.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Only the first ten characters of the trimmed text, the yyyy-mm-dd part, are parsed, so a
    // value with a time of day still yields its date; shorter text fails in substring.
    return null == value ? null : Date.valueOf(value.trim().substring(0, 10));
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // The trimmed text must be in the yyyy-mm-dd hh:mm:ss[.f...] form that Timestamp.valueOf
    // accepts; both this and getDate interpret the text in the JVM's default time zone.
    return null == value ? null : Timestamp.valueOf(value.trim());
  }

  /**
   * @return The value as the Java class of the column's type.
   */
  @Override
  public Object getObject(int columnIndex) throws SQLException {
    // Only DECIMAL, DATE and TIMESTAMP columns are converted, through the typed getters above;
    // every other type returns the DSI value object unchanged.
    switch (m_columns.get(columnIndex - 1).getSqlType()) {
      case Types.DECIMAL:
        return getBigDecimal(columnIndex);
      case Types.DATE:
        return getDate(columnIndex);
      case Types.TIMESTAMP:
        return getTimestamp(columnIndex);
      default:
        return getData(columnIndex, 0).getObject();
    }
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    // Each label-based getter resolves the label with findColumn and delegates to the index
    // version, so labels follow the same case-insensitive, first-match rule.
    return getString(findColumn(columnLabel));
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  @Override
  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  @Override
  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  @Override
  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  @Override
  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  @Override
  public boolean wasNull() {
    // Reflects only the last value fetched; before any read it is false.
    return m_wasNull;
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    // A new metadata object is built from the column list on each call.
    return new SResultSetMetaData(m_columns);
  }

  @Override
  public Statement getStatement() {
    return m_statement;
  }

  @Override
  public void setFetchSize(int rows) {
    m_fetchSize = rows;
  }

  @Override
  public int getFetchSize() {
    return m_fetchSize;
  }

  @Override
  public void close() {
    // Closing can be repeated: the DSI result set is closed only on the first call, and later
    // calls do nothing.
    if (!m_isClosed) {
      m_isClosed = true;
      m_resultSet.close();
    }
  }

  @Override
  public boolean isClosed() {
    return m_isClosed;
  }

  // The java.sql methods that the driver does not support.
  public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw notSupported(); }
  /**
   * Time values are not supported, while getDate and getTimestamp are; a TIME column can still be
   * read as text through getString.
   */
  public Time getTime(int a0) throws SQLException { throw notSupported(); }
  /**
   * Stream access throws; since getData returns each value whole, getString and getBytes read the
   * same data in one piece.
   */
  public InputStream getAsciiStream(int a0) throws SQLException { throw notSupported(); }
  public InputStream getUnicodeStream(int a0) throws SQLException { throw notSupported(); }
  public InputStream getBinaryStream(int a0) throws SQLException { throw notSupported(); }
  public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException { throw notSupported(); }
  public Time getTime(String a0) throws SQLException { throw notSupported(); }
  public InputStream getAsciiStream(String a0) throws SQLException { throw notSupported(); }
  public InputStream getUnicodeStream(String a0) throws SQLException { throw notSupported(); }
  public InputStream getBinaryStream(String a0) throws SQLException { throw notSupported(); }
  public SQLWarning getWarnings() throws SQLException { throw notSupported(); }
  public void clearWarnings() throws SQLException { throw notSupported(); }
  public String getCursorName() throws SQLException { throw notSupported(); }
  public Reader getCharacterStream(int a0) throws SQLException { throw notSupported(); }
  public Reader getCharacterStream(String a0) throws SQLException { throw notSupported(); }
  /**
   * Position queries and scrolling all throw; the cursor moves only through next(), and its return
   * value is the only way to tell whether a row is current.
   */
  public boolean isBeforeFirst() throws SQLException { throw notSupported(); }
  public boolean isAfterLast() throws SQLException { throw notSupported(); }
  public boolean isFirst() throws SQLException { throw notSupported(); }
  public boolean isLast() throws SQLException { throw notSupported(); }
  public void beforeFirst() throws SQLException { throw notSupported(); }
  public void afterLast() throws SQLException { throw notSupported(); }
  public boolean first() throws SQLException { throw notSupported(); }
  public boolean last() throws SQLException { throw notSupported(); }
  /**
   * The position kept in m_rowNumber is internal; getRow does not expose it.
   */
  public int getRow() throws SQLException { throw notSupported(); }
  public boolean absolute(int a0) throws SQLException { throw notSupported(); }
  public boolean relative(int a0) throws SQLException { throw notSupported(); }
  public boolean previous() throws SQLException { throw notSupported(); }
  public void setFetchDirection(int a0) throws SQLException { throw notSupported(); }
  public int getFetchDirection() throws SQLException { throw notSupported(); }
  /**
   * Type and concurrency are not reported, even though this class only moves forward and never
   * changes rows.
   */
  public int getType() throws SQLException { throw notSupported(); }
  public int getConcurrency() throws SQLException { throw notSupported(); }
  public boolean rowUpdated() throws SQLException { throw notSupported(); }
  public boolean rowInserted() throws SQLException { throw notSupported(); }
  public boolean rowDeleted() throws SQLException { throw notSupported(); }
  /**
   * Every update method, by index or by label, throws, so rows are never changed through this
   * result set.
   */
  public void updateNull(int a0) throws SQLException { throw notSupported(); }
  public void updateBoolean(int a0, boolean a1) throws SQLException { throw notSupported(); }
  public void updateByte(int a0, byte a1) throws SQLException { throw notSupported(); }
  public void updateShort(int a0, short a1) throws SQLException { throw notSupported(); }
  public void updateInt(int a0, int a1) throws SQLException { throw notSupported(); }
  public void updateLong(int a0, long a1) throws SQLException { throw notSupported(); }
  public void updateFloat(int a0, float a1) throws SQLException { throw notSupported(); }
  public void updateDouble(int a0, double a1) throws SQLException { throw notSupported(); }
  public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { throw notSupported(); }
  public void updateString(int a0, String a1) throws SQLException { throw notSupported(); }
  public void updateBytes(int a0, byte[] a1) throws SQLException { throw notSupported(); }
  public void updateDate(int a0, Date a1) throws SQLException { throw notSupported(); }
  public void updateTime(int a0, Time a1) throws SQLException { throw notSupported(); }
  public void updateTimestamp(int a0, Timestamp a1) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw notSupported(); }
  public void updateObject(int a0, Object a1, int a2) throws SQLException { throw notSupported(); }
  public void updateObject(int a0, Object a1) throws SQLException { throw notSupported(); }
  public void updateNull(String a0) throws SQLException { throw notSupported(); }
  public void updateBoolean(String a0, boolean a1) throws SQLException { throw notSupported(); }
  public void updateByte(String a0, byte a1) throws SQLException { throw notSupported(); }
  public void updateShort(String a0, short a1) throws SQLException { throw notSupported(); }
  public void updateInt(String a0, int a1) throws SQLException { throw notSupported(); }
  public void updateLong(String a0, long a1) throws SQLException { throw notSupported(); }
  public void updateFloat(String a0, float a1) throws SQLException { throw notSupported(); }
  public void updateDouble(String a0, double a1) throws SQLException { throw notSupported(); }
  public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw notSupported(); }
  public void updateString(String a0, String a1) throws SQLException { throw notSupported(); }
  public void updateBytes(String a0, byte[] a1) throws SQLException { throw notSupported(); }
  public void updateDate(String a0, Date a1) throws SQLException { throw notSupported(); }
  public void updateTime(String a0, Time a1) throws SQLException { throw notSupported(); }
  public void updateTimestamp(String a0, Timestamp a1) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw notSupported(); }
  public void updateObject(String a0, Object a1, int a2) throws SQLException { throw notSupported(); }
  public void updateObject(String a0, Object a1) throws SQLException { throw notSupported(); }
  /**
   * Row-level insert, update, delete, refresh and insert-row navigation throw as well.
   */
  public void insertRow() throws SQLException { throw notSupported(); }
  public void updateRow() throws SQLException { throw notSupported(); }
  public void deleteRow() throws SQLException { throw notSupported(); }
  public void refreshRow() throws SQLException { throw notSupported(); }
  public void cancelRowUpdates() throws SQLException { throw notSupported(); }
  public void moveToInsertRow() throws SQLException { throw notSupported(); }
  public void moveToCurrentRow() throws SQLException { throw notSupported(); }
  public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { throw notSupported(); }
  public Ref getRef(int a0) throws SQLException { throw notSupported(); }
  public Blob getBlob(int a0) throws SQLException { throw notSupported(); }
  public Clob getClob(int a0) throws SQLException { throw notSupported(); }
  public Array getArray(int a0) throws SQLException { throw notSupported(); }
  public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { throw notSupported(); }
  public Ref getRef(String a0) throws SQLException { throw notSupported(); }
  public Blob getBlob(String a0) throws SQLException { throw notSupported(); }
  public Clob getClob(String a0) throws SQLException { throw notSupported(); }
  public Array getArray(String a0) throws SQLException { throw notSupported(); }
  /**
   * Calendar-taking variants throw, so a caller that needs another time zone must adjust the
   * results of the plain getDate or getTimestamp.
   */
  public Date getDate(int a0, Calendar a1) throws SQLException { throw notSupported(); }
  public Date getDate(String a0, Calendar a1) throws SQLException { throw notSupported(); }
  public Time getTime(int a0, Calendar a1) throws SQLException { throw notSupported(); }
  public Time getTime(String a0, Calendar a1) throws SQLException { throw notSupported(); }
  public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw notSupported(); }
  public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw notSupported(); }
  public java.net.URL getURL(int a0) throws SQLException { throw notSupported(); }
  public java.net.URL getURL(String a0) throws SQLException { throw notSupported(); }
  public void updateRef(int a0, Ref a1) throws SQLException { throw notSupported(); }
  public void updateRef(String a0, Ref a1) throws SQLException { throw notSupported(); }
  public void updateBlob(int a0, Blob a1) throws SQLException { throw notSupported(); }
  public void updateBlob(String a0, Blob a1) throws SQLException { throw notSupported(); }
  public void updateClob(int a0, Clob a1) throws SQLException { throw notSupported(); }
  public void updateClob(String a0, Clob a1) throws SQLException { throw notSupported(); }
  public void updateArray(int a0, Array a1) throws SQLException { throw notSupported(); }
  public void updateArray(String a0, Array a1) throws SQLException { throw notSupported(); }
  public RowId getRowId(int a0) throws SQLException { throw notSupported(); }
  public RowId getRowId(String a0) throws SQLException { throw notSupported(); }
  public void updateRowId(int a0, RowId a1) throws SQLException { throw notSupported(); }
  public void updateRowId(String a0, RowId a1) throws SQLException { throw notSupported(); }
  public int getHoldability() throws SQLException { throw notSupported(); }
  public void updateNString(int a0, String a1) throws SQLException { throw notSupported(); }
  public void updateNString(String a0, String a1) throws SQLException { throw notSupported(); }
  public void updateNClob(int a0, NClob a1) throws SQLException { throw notSupported(); }
  public void updateNClob(String a0, NClob a1) throws SQLException { throw notSupported(); }
  public NClob getNClob(int a0) throws SQLException { throw notSupported(); }
  public NClob getNClob(String a0) throws SQLException { throw notSupported(); }
  public SQLXML getSQLXML(int a0) throws SQLException { throw notSupported(); }
  public SQLXML getSQLXML(String a0) throws SQLException { throw notSupported(); }
  public void updateSQLXML(int a0, SQLXML a1) throws SQLException { throw notSupported(); }
  public void updateSQLXML(String a0, SQLXML a1) throws SQLException { throw notSupported(); }
  /**
   * getNString throws, even though getString returns the same text.
   */
  public String getNString(int a0) throws SQLException { throw notSupported(); }
  public String getNString(String a0) throws SQLException { throw notSupported(); }
  public Reader getNCharacterStream(int a0) throws SQLException { throw notSupported(); }
  public Reader getNCharacterStream(String a0) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { throw notSupported(); }
  public void updateClob(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateClob(String a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateNClob(int a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateNClob(String a0, Reader a1, long a2) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(String a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateBlob(int a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateBlob(String a0, InputStream a1) throws SQLException { throw notSupported(); }
  public void updateClob(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateClob(String a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateNClob(int a0, Reader a1) throws SQLException { throw notSupported(); }
  public void updateNClob(String a0, Reader a1) throws SQLException { throw notSupported(); }
  /**
   * The class-typed getObject variants throw; plain getObject returns the type chosen by the
   * switch in getObject(int).
   */
  public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw notSupported(); }
  public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw notSupported(); }
  /**
   * unwrap and isWrapperFor throw too, so code that checks for a wrapped driver class must catch
   * SQLException here.
   */
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
