/*
 * Runs SQL text through a DSI statement. prepare closes any previous query executor and asks the
 * statement's data engine for a new one, and execute(List) runs it with parameter values and keeps
 * its ExecutionResults. A cursor, m_resultIndex, walks those results: getMoreResults wraps a
 * result that holds rows in an S3ForwardResultSet, and getUpdateCount reports the row count of one
 * that does not. executeQuery and executeUpdate both run execute(String) and differ only in which
 * of the two they read afterwards.
 */
package com.amazon.hiveserver2.jdbc.common;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.jdbc3.S3ForwardResultSet;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.*;
import java.util.List;

/**
 * java.sql.Statement over a DSI statement: each text is prepared by the statement's data engine
 * and executed by the query executor that it gives.
 */
public abstract class SStatement implements Statement {
  protected IStatement m_statement;
  protected SConnection m_connection;
  protected ILogger m_logger;
  protected IWarningListener m_warningListener;
  protected IQueryExecutor m_queryExecutor;
  /** Guards m_isInCancelableFunction, so that a cancel sees whether an execution runs. */
  protected final Object m_cancelLock = new Object();
  /**
   * True only while execute(List) is inside the executor's execute and getResults; written under
   * m_cancelLock and reset in a finally block even when execution throws.
   */
  protected boolean m_isInCancelableFunction;
  /**
   * Zero until setFetchSize is called; copied into each result set when createResultSet builds it.
   */
  private int m_fetchSize;
  private ExecutionResults m_results;
  /**
   * Index into m_results of the current result; execute sets it to -1 and at once moves it to 0
   * through getMoreResults, and later calls may carry it past the end of the list.
   */
  private int m_resultIndex;
  private ResultSet m_currentResultSet;
  private boolean m_isClosed;

  /**
   * The logger and warning listener are the connection's own, so this statement's errors and
   * warnings reach the same listener and logger as the connection's.
   */
  protected SStatement(IStatement statement, SConnection connection, int resultSetType) {
    m_statement = statement;
    m_connection = connection;
    m_logger = connection.m_logger;
    m_warningListener = connection.m_warningListener;
  }

  /**
   * The statement's own flag is tested first, so a closed statement reports itself as the closed
   * object even when its connection is closed too.
   */
  protected void checkOpen() throws SQLException {
    if (m_isClosed) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.CLOSED_OBJECT_ERR, "statement");
    }
    m_connection.checkOpen();
  }

  protected SQLException toSQLException(Exception e) {
    return ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
  }

  /**
   * Prepares the text through the DSI statement's data engine, in place of the last one.
   */
  protected void prepare(String sql) throws SQLException {
    checkOpen();
    // Runs before the new prepare, so the old executor is closed and its results dropped even if
    // preparing the new text fails.
    closeExecutor();
    try {
      m_queryExecutor = m_statement.createDataEngine().prepare(sql);
    } catch (ErrorException e) {
      throw toSQLException(e);
    }
  }

  private void closeExecutor() {
    m_currentResultSet = null;
    m_results = null;
    if (null != m_queryExecutor) {
      m_queryExecutor.close();
    }
  }

  /**
   * Executes the prepared text with the parameter values, as a call that cancel can stop.
   *
   * @return True if the first result is a result set.
   */
  protected boolean execute(List<Object> parameters) throws SQLException {
    checkOpen();
    // The flag is set before the executor runs so that a cancel arriving during execution can see
    // it; the lock is held only for the write, not for the whole execution.
    synchronized (m_cancelLock) {
      m_isInCancelableFunction = true;
    }
    try {
      // Needs a query executor from prepare; the parameter list is wrapped as given, and
      // execute(String) passes an empty one.
      m_queryExecutor.execute(new ExecutionContexts(parameters), m_warningListener);
      m_results = m_queryExecutor.getResults();
    } catch (ErrorException e) {
      throw toSQLException(e);
    } finally {
      synchronized (m_cancelLock) {
        m_isInCancelableFunction = false;
      }
    }
    // Starting one before the first result lets getMoreResults move to index 0 and decide, from
    // that result, the boolean this method returns.
    m_resultIndex = -1;
    return getMoreResults();
  }

  /**
   * @return The java.sql result set of a DSI result.
   */
  protected ResultSet createResultSet(ExecutionResult result) throws SQLException {
    // The statement passes itself as the owner and applies its fetch size at creation, so a later
    // setFetchSize does not change result sets already made.
    ResultSet resultSet = new S3ForwardResultSet(this, result.getResult(), m_logger);
    resultSet.setFetchSize(m_fetchSize);
    return resultSet;
  }

  /**
   * @return The result set of the first result that has one.
   */
  protected ResultSet getFirstResultSet() throws SQLException {
    // Skips results without rows: with results [update count, rows] the cursor stands at 0 after
    // execute, the loop moves it to 1 and that result set is returned. With no results at all the
    // loop never runs and the error below is thrown.
    while (null == m_currentResultSet && m_resultIndex < m_results.getResults().size()) {
      getMoreResults();
    }
    if (null == m_currentResultSet) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.NO_RESULT_SET_ERR);
    }
    return m_currentResultSet;
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    prepare(sql);
    return execute(List.of());
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    execute(sql);
    // An execution without rows still runs in full before getFirstResultSet throws
    // NO_RESULT_SET_ERR.
    return getFirstResultSet();
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    execute(sql);
    // Only the first result is read: if it has rows, getUpdateCount gives -1 and max turns it into
    // 0, while an update of 5 rows returns 5.
    return Math.max(0, getUpdateCount());
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    checkOpen();
    // Forgotten first, so getResultSet returns null once the cursor leaves a result with rows.
    m_currentResultSet = null;
    m_resultIndex++;
    // Before any execution m_results is null and the answer is false; past the last result the
    // index keeps growing and the answer stays false.
    if (null != m_results && m_resultIndex < m_results.getResults().size()) {
      ExecutionResult result = m_results.getResults().get(m_resultIndex);
      if (null != result.getResult()) {
        m_currentResultSet = createResultSet(result);
        return true;
      }
    }
    return false;
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    checkOpen();
    return m_currentResultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException {
    checkOpen();
    // A count is given only when the current result has no rows and the cursor is inside the list;
    // past the end it is -1, the JDBC sign that no results remain. The (int) cast keeps only the
    // low 32 bits of the long row count.
    if (null == m_currentResultSet && null != m_results && m_resultIndex < m_results.getResults().size()) {
      return (int) m_results.getResults().get(m_resultIndex).getRowCount();
    }
    return -1;
  }

  /**
   * Only checks the statement: the server side of a cancel is the subclass's.
   */
  @Override
  public void cancel() throws SQLException {
    checkOpen();
  }

  @Override
  public void close() {
    // The flag makes a second close do nothing; close does not call checkOpen, so no closed-object
    // error comes from it after the connection is closed.
    if (!m_isClosed) {
      m_isClosed = true;
      closeExecutor();
      m_statement.close();
    }
  }

  @Override
  public boolean isClosed() {
    return m_isClosed;
  }

  @Override
  public Connection getConnection() throws SQLException {
    checkOpen();
    return m_connection;
  }

  /**
   * @return Null: the warnings of the statement's executions go to its connection's chain.
   */
  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  @Override
  public int getFetchSize() {
    return m_fetchSize;
  }

  @Override
  public void setFetchSize(int rows) {
    // Not range-checked here; the value reaches only result sets made after this call.
    m_fetchSize = rows;
  }

  // The java.sql methods that the driver does not support.
  public int getResultSetType() throws SQLException { throw notSupported(); }
  public int getMaxFieldSize() throws SQLException { throw notSupported(); }
  public void setMaxFieldSize(int a0) throws SQLException { throw notSupported(); }
  public int getMaxRows() throws SQLException { throw notSupported(); }
  public void setMaxRows(int a0) throws SQLException { throw notSupported(); }
  public void setEscapeProcessing(boolean a0) throws SQLException { throw notSupported(); }
  public int getQueryTimeout() throws SQLException { throw notSupported(); }
  public void setQueryTimeout(int a0) throws SQLException { throw notSupported(); }
  public void setCursorName(String a0) throws SQLException { throw notSupported(); }
  public void setFetchDirection(int a0) throws SQLException { throw notSupported(); }
  public int getFetchDirection() throws SQLException { throw notSupported(); }
  public int getResultSetConcurrency() throws SQLException { throw notSupported(); }
  /**
   * Batches, generated keys, and the execute and executeUpdate overloads that take key flags or
   * columns all throw; in this class only the single-argument text forms and the protected
   * execute(List) run SQL.
   */
  public void addBatch(String a0) throws SQLException { throw notSupported(); }
  public void clearBatch() throws SQLException { throw notSupported(); }
  public int[] executeBatch() throws SQLException { throw notSupported(); }
  public boolean getMoreResults(int a0) throws SQLException { throw notSupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw notSupported(); }
  public int executeUpdate(String a0, int a1) throws SQLException { throw notSupported(); }
  public int executeUpdate(String a0, int[] a1) throws SQLException { throw notSupported(); }
  public int executeUpdate(String a0, String[] a1) throws SQLException { throw notSupported(); }
  public boolean execute(String a0, int a1) throws SQLException { throw notSupported(); }
  public boolean execute(String a0, int[] a1) throws SQLException { throw notSupported(); }
  public boolean execute(String a0, String[] a1) throws SQLException { throw notSupported(); }
  public int getResultSetHoldability() throws SQLException { throw notSupported(); }
  public void setPoolable(boolean a0) throws SQLException { throw notSupported(); }
  public boolean isPoolable() throws SQLException { throw notSupported(); }
  public void closeOnCompletion() throws SQLException { throw notSupported(); }
  public boolean isCloseOnCompletion() throws SQLException { throw notSupported(); }
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
