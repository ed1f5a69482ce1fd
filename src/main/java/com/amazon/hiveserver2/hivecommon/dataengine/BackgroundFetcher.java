package com.amazon.hiveserver2.hivecommon.dataengine;

import com.amazon.hiveserver2.dsi.exceptions.OperationCanceledException;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.CurrentBufferContext;
import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.api.RowsetBuffer;
import com.amazon.hiveserver2.hivecommon.core.BackgroundFetcherExecutionContextMap;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Driver thread that fetches the next row set buffer.
 * 
 */
public class BackgroundFetcher implements Runnable {
  /**
   * Buffers in which the fetched row sets are stored.
   */
  private RowsetBuffer[] m_cachedBuffers;

  /**
   * The Hive client used to fetch the next row set buffer.
   */
  private IHiveClient m_client;

  /**
   * The DSI Logger where logs of this class are written.
   */
  private ILogger m_logger;

  /**
   * The execution context of the current statement.
   */
  private HiveExecutionContext m_context;

  /**
   * Semaphore to indicate there is a buffer ready for fetch.
   */
  private Semaphore m_cacheBufferSemaphore;

  /**
   * Semaphore to indicate a buffer is ready for caching.
   */
  private Semaphore m_fetchBufferSemaphore;

  /**
   * Index of the row set buffer to which we got rows from the server.
   */
  private int m_bufferCacheIndex;

  /**
   * Index of the row set buffer that the main thread can read previously fetched values from.
   */
  private int m_bufferFetchIndex;

  /**
   * Indication that the Driver thread is running.
   */
  private boolean m_isRunning;
  
  /**
   * Supplies m_fetchEndWaitTime, the number of seconds getNextBuffer waits on m_fetchEndSemaphore
   * after the last rowset.
   */
  private HiveJDBCSettings m_settings;

  /**
   * The exception thrown during row fetching or buffer acquisition, null if no exception was thrown.
   */
  public ErrorException m_exception = null;

  /**
   * This is set only when the fetch thread stops because of OperationCanceledException.
   */
  public boolean m_isCancelled;
  
  /**
   * Constructs a BackgroundFetcher for this client to fetch results
   * for the specified query.
   * 
   * @param context The execution context of the current statement.
   * @param client The Hive client.
   * @param logger The current DSI Logger.
   * @param settings The driver settings.
   */
  public BackgroundFetcher(HiveExecutionContext context, IHiveClient client, ILogger logger, HiveJDBCSettings settings) {
    m_client = client;
    m_context = context;
    m_logger = logger;
    m_settings = settings;
    m_bufferFetchIndex = 0;
    m_bufferCacheIndex = 0;
    // The cache permit starts at 0, so the consumer blocks until the first buffer is filled. The
    // fetch permit starts at 1, so the fetcher fills one buffer immediately.
    m_cacheBufferSemaphore = new Semaphore(0);
    m_fetchBufferSemaphore = new Semaphore(1);

    // Two buffers alternate through index (i + 1) % 2: 0, 1, 0, and so on. The fetcher fills one
    // while the consumer reads the other.
    m_cachedBuffers = new RowsetBuffer[2];
    m_cachedBuffers[0] = m_client.makeRowsetBuffer();
    m_cachedBuffers[1] = m_client.makeRowsetBuffer();
    m_isRunning = true;
    m_isCancelled = false;
    // The constructing thread is recorded as the foreground thread; run() records its own ID as
    // the background thread.
    m_context.m_foregroundThreadID = Thread.currentThread().getId();
  }
    
  /**
   * A method for execution of the fetcher thread. Note: Only executed by one thread.
   */
  public void run() {
    m_context.m_backgroundThreadID = Thread.currentThread().getId();
    // The context is keyed by the fetch thread's ID so code running on that thread can find it.
    BackgroundFetcherExecutionContextMap.putContext(m_context.m_backgroundThreadID, m_context);

    while (isRunning()) {
      try {
        // Only fetch if an empty buffer is available.
        m_fetchBufferSemaphore.acquire();
        // This check follows the acquire because stop() releases a fetch permit only to wake the
        // thread, not to fill another buffer.
        if (!m_isRunning) {
          break;
        }
        // Retrieve a new row set buffer.
        m_client.fetchRows(m_context, m_cachedBuffers[m_bufferCacheIndex]);
        // This clears the consumed flag so getNextBuffer accepts the refilled buffer.
        m_cachedBuffers[m_bufferCacheIndex].m_isConsumed = false;

        // If we've retrieved all the available rows from the server,
        // stop the thread from running.
        if (!m_cachedBuffers[m_bufferCacheIndex].m_serverHasMoreRows) {
          m_isRunning = false;
        } else {
          // The index advances only while more rows remain, so on the final fetch it keeps
          // pointing at the last buffer.
          m_bufferCacheIndex = (m_bufferCacheIndex + 1) % 2;
        }
      } catch (InterruptedException e) {
        // If the fetch thread is interrupted, stop running, and propagate
        // the exception to the main thread so it won't wait forever.
        m_isRunning = false;
        // Both thread IDs go into every error message so log entries from the two threads can be
        // matched.
        m_exception = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(), " Foreground thread ID: "
            + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " "
            + e.getMessage());
        m_exception.initCause(e);
      } catch (OperationCanceledException e) {
      	m_exception = e;
      	m_isCancelled = true;
      	m_isRunning = false;
      } catch (ErrorException e) {
        m_isRunning = false;
        m_exception = e;
      } catch (Throwable e) {
        m_isRunning = false;
        m_exception = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), " Foreground thread ID: "
            + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " "
            + e.getMessage());
        m_exception.initCause(e);
      } finally {
        // Released on every exit from the loop body, including break and errors. A waiting
        // consumer therefore always wakes and then sees m_exception or the stopped state.
        m_cacheBufferSemaphore.release();
      }
    }
    
    LogUtilities.logDebug("run() terminating. Foreground thread ID: " + m_context.m_foregroundThreadID
        + " Background thread ID: " + m_context.m_backgroundThreadID, m_logger);
  }

  /**
   * Returns the next cached RowsetBuffer.
   * 
   * @param context The current buffer context.
   * @return A bool indicating if the next buffer is valid.
   */
  public boolean getNextBuffer(CurrentBufferContext context) throws ErrorException {
    // Check for problems from the previous buffer.
    if (null != m_exception) {
      // Throw the exception.
      throw m_exception;
    }

    // Once the fetcher has stopped, no permit wait happens; the buffer at m_bufferFetchIndex is
    // taken as is.
    if (isRunning()) {
      try {
        // Wait for the next buffer to be available.
        m_cacheBufferSemaphore.acquire();
      } catch (InterruptedException e) {
        // Terminate the fetch thread, and release the fetch semaphore so the next
        // call to getNextBuffer() won't block forever.
        m_isRunning = false;
        // Releasing the fetch permit lets a fetcher blocked in acquire wake and see the stop.
        m_fetchBufferSemaphore.release();
        ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(), " Foreground thread ID: "
            + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " "
            + e.getMessage());
        error.initCause(e);
        throw error;
      }
    }

    // Check for problems from the new buffer.
    if (null != m_exception) {
      // Throw the exception.
      throw m_exception;
    }

    // Take the next cached row set buffer.
    context.m_currentBuffer = m_cachedBuffers[m_bufferFetchIndex];
    // A buffer still flagged as consumed was never refilled, so returning it would repeat old
    // rows.
    if (context.m_currentBuffer.m_isConsumed) {
      m_isRunning = false;
      m_fetchBufferSemaphore.release();
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
          "The next rowset buffer is already marked as consumed. The fetch thread might have terminated unexpectedly. Foreground thread ID: "
              + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID);
    }

    // If we've retrieved all the available rows from the server,
    // stop the thread from running.
    if (!context.m_currentBuffer.m_serverHasMoreRows) {
      try {
        // BackgroundFetcher m_isRunning will be false after this rowset.
        // Wait for the fetch thread to finish any operations it might be doing.
        if (!m_context.m_fetchEndSemaphore.tryAcquire(m_settings.m_fetchEndWaitTime, TimeUnit.SECONDS)) {
        	throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
            "Unable to obtain m_fetchEndSemaphore in time. Fetch thread might have died unexpectedly. Foreground thread ID: "
                + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID);
        }

        // Check for a backgroundFetcher error and propagate it to the caller.
        Throwable backgroundFetcherError = m_context.m_backgroundFetcherError;
        if (null != backgroundFetcherError) {
          ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
              HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(), " Foreground thread ID: "
              + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " "
              + backgroundFetcherError.getMessage());
          error.initCause(backgroundFetcherError);
          throw error;
        }
      } catch (InterruptedException e) {
        // The main thread has been interrupted and we need to propagate the error.
        ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(), " Foreground thread ID: "
            + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " "
            + e.getMessage());
        error.initCause(e);
        throw error;
      }
      finally
      {
        // This runs on every path out of the end-of-rows branch, so the fetcher is always stopped
        // and unblocked here.
        m_isRunning = false;
        m_fetchBufferSemaphore.release();
      }

      // Returning false means no further rows. context.m_currentBuffer already refers to the
      // server's final buffer.
      return false;
    }

    // The index advances only after the end-of-rows check has returned for the final buffer.
    m_bufferFetchIndex = (m_bufferFetchIndex + 1)
        % 2;

    // Check the newly fetched buffer for errors.
    m_client.checkFetchErrors(context.m_currentBuffer);

    // If we're caught up with the caching thread, let the fetch thread know. Also need to release the next buffer from being fetched to avoid fetching only 1 buffer from server.
    if (m_bufferFetchIndex == m_bufferCacheIndex) {
      // Example: the fetcher fills 0, moves to 1 and blocks. The consumer takes 0, and its index
      // becomes 1. The indices match, so this release lets the fetcher fill 1 while 0 is being
      // read.
      m_fetchBufferSemaphore.release();
    }

    return true;
  }
  
  public void stop() {
    // The write is synchronized to pair with isRunning(), so the fetch thread sees the stop.
    synchronized (this) {
     m_isRunning = false;
    }
    
    // Release the fetch semaphore so a waiting fetch thread wakes up and sees the stop.
    m_fetchBufferSemaphore.release();
  }

  private synchronized boolean isRunning() {
    return m_isRunning;
  }
}
