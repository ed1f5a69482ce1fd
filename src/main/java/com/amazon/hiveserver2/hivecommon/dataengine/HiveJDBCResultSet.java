/*
 * Rows are served from blocks filled by a BackgroundFetcher thread, which is started on the first
 * moveToNextRow call. The fetcher and this cursor share a CurrentBufferContext. Columns are read
 * at construction only if the operation has already finished; otherwise updateSelectColumns or
 * setSelectColumns must supply them. close stops the fetcher, drops its context from
 * BackgroundFetcherExecutionContextMap and closes the server operation.
 */
package com.amazon.hiveserver2.hivecommon.dataengine;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.CurrentBufferContext;
import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.core.BackgroundFetcherExecutionContextMap;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a server operation, fetched in blocks by a {@link BackgroundFetcher} thread.
 */
public class HiveJDBCResultSet implements IResultSet {
  private final IHiveClient m_client;
  private final HiveExecutionContext m_context;
  private final HiveJDBCSettings m_settings;
  private final ILogger m_log;
  /**
   * Shared with the fetcher: getNextBuffer places the next block here, and this class advances
   * m_currentRow within it.
   */
  private final CurrentBufferContext m_bufferContext = new CurrentBufferContext();
  private ArrayList<? extends IColumn> m_selectColumns = new ArrayList<>();
  private BackgroundFetcher m_fetcher;
  /**
   * Set when getNextBuffer returns false, meaning the block just received is the final one.
   */
  private boolean m_isLastBuffer;

  public HiveJDBCResultSet(IHiveClient client, HiveExecutionContext context, HiveJDBCSettings settings, ILogger log)
      throws ErrorException {
    m_client = client;
    m_context = context;
    m_settings = settings;
    m_log = log;
    // An async operation that is still running leaves the column list empty here.
    if (context.m_isExecutionComplete) {
      m_selectColumns = client.getResultSetColumns(context);
    }
  }

  public HiveExecutionContext getContext() {
    return m_context;
  }

  @Override
  public List<? extends IColumn> getSelectColumns() {
    return m_selectColumns;
  }

  public void setSelectColumns(ArrayList<ColumnMetadata> selectColumns) {
    m_selectColumns = selectColumns;
  }

  /**
   * Polls the operation's status every AsyncExecPollInterval milliseconds until it has finished,
   * then reads its columns.
   */
  public void updateSelectColumns() throws ErrorException {
    HiveJDBCNativeQueryExecutor.waitForCompletion(m_client, m_context, m_settings);
    m_selectColumns = m_client.getResultSetColumns(m_context);
  }

  @Override
  public boolean moveToNextRow() throws ErrorException {
    // Created only once; the thread is a daemon, so an unread result does not keep the JVM alive.
    if (null == m_fetcher) {
      m_fetcher = new BackgroundFetcher(m_context, m_client, m_log, m_settings);
      Thread thread = new Thread(m_fetcher, "HiveJDBC-BackgroundFetcher");
      thread.setDaemon(true);
      thread.start();
    }
    while (true) {
      if (null != m_bufferContext.m_currentBuffer) {
        // With a 3-row block, m_currentRow goes from -1 to 0, 1 and 2; at 2 the test 3 < 3 fails
        // and the block is flagged consumed.
        if (m_bufferContext.m_currentRow + 1 < m_bufferContext.m_currentBuffer.m_rows.size()) {
          m_bufferContext.m_currentRow++;
          return true;
        }
        m_bufferContext.m_currentBuffer.m_isConsumed = true;
        if (m_isLastBuffer) {
          return false;
        }
      }
      // m_currentRow is reset to -1 so the next loop pass moves it to 0; an empty block loops
      // again and, if it is the last, returns false.
      m_isLastBuffer = !m_fetcher.getNextBuffer(m_bufferContext);
      m_bufferContext.m_currentRow = -1;
    }
  }

  @Override
  public void getData(int column, long offset, DataWrapper data) {
    // Valid only after moveToNextRow has returned true.
    Object value = m_bufferContext.m_currentBuffer.m_rows.get(m_bufferContext.m_currentRow)[column];
    // For strings the offset skips leading characters, so "abcdef" at offset 2 gives "cdef"; other
    // types ignore the offset.
    data.setData(value instanceof String && offset > 0 ? ((String) value).substring((int) offset) : value);
  }

  /**
   * Stops the fetch thread and closes the server's operation.
   */
  @Override
  public void close() {
    // Only a result that started fetching has a thread to stop and a map entry to remove.
    if (null != m_fetcher) {
      m_fetcher.stop();
      BackgroundFetcherExecutionContextMap.removeContext(m_context.m_backgroundThreadID);
    }
    try {
      // The operation is closed even when no row was ever read.
      m_client.closeOperation(m_context);
    } catch (ErrorException e) {
      // The operation ends with its session.
    }
  }
}
