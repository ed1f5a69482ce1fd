package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.HiveServerType;
import com.amazon.hiveserver2.hivecommon.dataengine.HiveJDBCDataEngine;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * The DSI statement of a Hive connection: its execution mode, and the query executor of its
 * current text, which cancel reaches.
 */
public class HiveJDBCStatement implements IStatement {
  private final HiveJDBCCommonConnection m_connection;
  private volatile boolean m_asyncExecution;
  private volatile IQueryExecutor m_queryExecutor;

  public HiveJDBCStatement(HiveJDBCCommonConnection connection) {
    m_connection = connection;
  }

  @Override
  public IDataEngine createDataEngine() {
    return new HiveJDBCDataEngine(this, m_connection);
  }

  /**
   * An async execution returns once the server has taken the statement; a sync one waits until
   * the server reports it finished.
   */
  public void setAsyncExecution(boolean asyncExecution) {
    m_asyncExecution = asyncExecution;
  }

  public boolean getAsyncExecution() {
    return m_asyncExecution;
  }

  public void setQueryExecutor(IQueryExecutor queryExecutor) {
    m_queryExecutor = queryExecutor;
  }

  /**
   * Cancels the execution of the current text; HiveServer1 cannot cancel.
   */
  public void cancel() throws SQLException {
    if (HiveServerType.HiveServer1 == m_connection.getSettings().m_hiveServerType) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR, "cancel", "HiveServer1", "");
    }
    IQueryExecutor queryExecutor = m_queryExecutor;
    if (null != queryExecutor) {
      try {
        queryExecutor.cancelExecute();
      } catch (ErrorException e) {
        throw ExceptionConverter.getInstance().toSQLException(e, null, null);
      }
    }
  }

  @Override
  public void close() {
    m_queryExecutor = null;
  }
}
