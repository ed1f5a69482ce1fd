/*
 * Adapts a DSI connection to java.sql.Connection. Statements come from the DSI connection and are
 * wrapped by m_objectFactory. The constructor does not set that factory;
 * JDBCObjectFactory.createConnection sets it right after construction, so creating statements
 * needs a connection made through the factory. Warnings reported through m_warningListener collect
 * in one SQLWarning chain until cleared. Once closed, the methods that call checkOpen throw. Only
 * auto-commit, writable, catalog-free use is supported, and many methods throw not supported.
 */
package com.amazon.hiveserver2.jdbc.common;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * java.sql.Connection over a DSI connection.
 */
public abstract class SConnection implements Connection {
  protected IConnection m_connection;
  protected ILogger m_logger;
  protected IWarningListener m_warningListener;
  /**
   * Package-private so that JDBCObjectFactory can set it after construction.
   */
  JDBCObjectFactory m_objectFactory;
  /**
   * Head of the warning chain; null means no warnings.
   */
  private SQLWarning m_warnings;
  private boolean m_isClosed;

  protected SConnection(IConnection connection, String url) throws SQLException {
    m_connection = connection;
    m_logger = DSIDriverSingleton.getInstance().getDriverLog();
    // Lets any code that holds the listener add warnings to this connection's chain.
    m_warningListener = this::addWarning;
  }

  /**
   * Synchronized with getWarnings and clearWarnings, so the chain is not read or reset partway
   * through an append; each later warning is added at the end of the chain.
   */
  private synchronized void addWarning(String warning) {
    if (null == m_warnings) {
      m_warnings = new SQLWarning(warning);
    } else {
      m_warnings.setNextWarning(new SQLWarning(warning));
    }
  }

  void checkOpen() throws SQLException {
    if (m_isClosed) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.CLOSED_OBJECT_ERR, "connection");
    }
  }

  @Override
  public Statement createStatement() throws SQLException {
    checkOpen();
    try {
      // Each call creates a new DSI statement and has the factory wrap it. DSI errors become
      // SQLException, passing this connection's warning listener and logger to the converter.
      return m_objectFactory.createStatement(m_connection.createStatement(), this);
    } catch (ErrorException e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    checkOpen();
    try {
      // The factory's result is cast, so its createPreparedStatement must return an object that
      // also implements PreparedStatement.
      return (PreparedStatement) m_objectFactory.createPreparedStatement(sql, m_connection.createStatement(), this);
    } catch (ErrorException e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    // Creates a new metadata object on each call, tied to this connection.
    return new SDatabaseMetaData(this);
  }

  @Override
  public String getSchema() throws SQLException {
    checkOpen();
    return m_connection.getCurrentSchema();
  }

  /**
   * Each statement commits itself: only auto-commit is supported.
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Passing true is accepted and changes nothing.
    if (!autoCommit) {
      throw notSupported();
    }
  }

  @Override
  public boolean getAutoCommit() {
    return true;
  }

  /**
   * Only a connection that may write is supported.
   */
  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    // Passing false is accepted and changes nothing.
    if (readOnly) {
      throw notSupported();
    }
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  /**
   * @return Null: Hive has no catalogs.
   */
  @Override
  public String getCatalog() {
    return null;
  }

  @Override
  public synchronized SQLWarning getWarnings() throws SQLException {
    checkOpen();
    return m_warnings;
  }

  @Override
  public synchronized void clearWarnings() {
    // This is not guarded by checkOpen, so warnings can be cleared after close.
    m_warnings = null;
  }

  @Override
  public void close() {
    // A second close does nothing, so the DSI connection is closed only once.
    if (!m_isClosed) {
      m_isClosed = true;
      m_connection.close();
    }
  }

  @Override
  public boolean isClosed() {
    return m_isClosed;
  }

  // The java.sql methods that the driver does not support.
  public CallableStatement prepareCall(String a0) throws SQLException { throw notSupported(); }
  public String nativeSQL(String a0) throws SQLException { throw notSupported(); }
  public void commit() throws SQLException { throw notSupported(); }
  public void rollback() throws SQLException { throw notSupported(); }
  public void setCatalog(String a0) throws SQLException { throw notSupported(); }
  public void setTransactionIsolation(int a0) throws SQLException { throw notSupported(); }
  public int getTransactionIsolation() throws SQLException { throw notSupported(); }
  public Statement createStatement(int a0, int a1) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { throw notSupported(); }
  public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { throw notSupported(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw notSupported(); }
  public void setTypeMap(Map<String, Class<?>> a0) throws SQLException { throw notSupported(); }
  public void setHoldability(int a0) throws SQLException { throw notSupported(); }
  public int getHoldability() throws SQLException { throw notSupported(); }
  public Savepoint setSavepoint() throws SQLException { throw notSupported(); }
  public Savepoint setSavepoint(String a0) throws SQLException { throw notSupported(); }
  public void rollback(Savepoint a0) throws SQLException { throw notSupported(); }
  public void releaseSavepoint(Savepoint a0) throws SQLException { throw notSupported(); }
  public Statement createStatement(int a0, int a1, int a2) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { throw notSupported(); }
  public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { throw notSupported(); }
  public Clob createClob() throws SQLException { throw notSupported(); }
  public Blob createBlob() throws SQLException { throw notSupported(); }
  public NClob createNClob() throws SQLException { throw notSupported(); }
  public SQLXML createSQLXML() throws SQLException { throw notSupported(); }
  public boolean isValid(int a0) throws SQLException { throw notSupported(); }
  /**
   * The signature requires SQLClientInfoException; the not-supported error is its cause, and no
   * failed properties are listed.
   */
  public void setClientInfo(String a0, String a1) throws SQLClientInfoException { throw new SQLClientInfoException(Map.of(), notSupported()); }
  public void setClientInfo(Properties a0) throws SQLClientInfoException { throw new SQLClientInfoException(Map.of(), notSupported()); }
  public String getClientInfo(String a0) throws SQLException { throw notSupported(); }
  public Properties getClientInfo() throws SQLException { throw notSupported(); }
  public Array createArrayOf(String a0, Object[] a1) throws SQLException { throw notSupported(); }
  public Struct createStruct(String a0, Object[] a1) throws SQLException { throw notSupported(); }
  public void setSchema(String a0) throws SQLException { throw notSupported(); }
  public void abort(Executor a0) throws SQLException { throw notSupported(); }
  public void setNetworkTimeout(Executor a0, int a1) throws SQLException { throw notSupported(); }
  public int getNetworkTimeout() throws SQLException { throw notSupported(); }
  /**
   * Unlike the data source, this connection unwraps to nothing, not even itself.
   */
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
