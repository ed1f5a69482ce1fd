package com.amazon.hiveserver1.hivecommon.dataengine;

import com.amazon.hiveserver1.dsi.exceptions.OperationCanceledException;
import com.amazon.hiveserver1.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver1.hivecommon.api.CurrentBufferContext;
import com.amazon.hiveserver1.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver1.hivecommon.api.IHiveClient;
import com.amazon.hiveserver1.hivecommon.api.RowsetBuffer;
import com.amazon.hiveserver1.hivecommon.core.BackgroundFetcherExecutionContextMap;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver1.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver1.support.ILogger;
import com.amazon.hiveserver1.support.LogUtilities;
import com.amazon.hiveserver1.support.exceptions.ErrorException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Background fetcher that fetches asynchronously a data block
 * from the server into a cached buffer while the result set 
 * retrieves data from a different cached buffer.
 */
public class BackgroundFetcher implements Runnable 
{
	
	/**
	 * Both indices only ever take 0 or 1 and advance in the same 0, 1, 0 order, so the two threads
	 * agree on which buffer is next.
	 */
	private int m_bufferCacheIndex; //the index of the buffer object currently being fetched by background thread.
	private int m_bufferFetchIndex; //the index of the buffer object that the foreground thread is reading from. This buffer is populated in the previous iteration of fetching in the background thread.
	private boolean m_isRunning;
	public boolean m_isCancelled;
	/**
	 * Written before the finally block releases m_cacheBufferSemaphore, so a foreground thread
	 * returning from acquire sees it.
	 */
	public ErrorException m_exception; // this is the exception thrown by the Background thread.
	private RowsetBuffer [] m_cachedBuffers; //buffer to hold rows fetched by the background thread.
	private IHiveClient m_client; //client to fetch rows from the server
	private ILogger m_logger;	
	private HiveExecutionContext m_context; //stores ids different threads, common semaphores, and error from background thread.
	private Semaphore m_fetchBufferSemaphore; //semaphore to block the background thread from filling both buffers.
	private Semaphore m_cacheBufferSemaphore; // semaphore for foreground thread to wait on for the background thread.
	private HiveJDBCSettings m_settings; //stores connection parameters.
	
	public BackgroundFetcher(HiveExecutionContext in_context, 
			           IHiveClient in_client,
			           ILogger in_logger,
			           HiveJDBCSettings in_settings)
	{
		m_client = in_client;
		m_exception = null;
		m_context = in_context;
		m_logger = in_logger;
		m_settings = in_settings;
		m_bufferFetchIndex = 0;
		m_bufferCacheIndex = 0;
		// With zero permits, the first getNextBuffer blocks until the first fetch iteration ends.
		// With one fetch permit, the background thread may fill one buffer before it needs a
		// release.
		m_cacheBufferSemaphore = new Semaphore(0);
		m_fetchBufferSemaphore = new Semaphore(1);
		
		m_cachedBuffers = new RowsetBuffer[2];
		m_cachedBuffers[0] = m_client.makeRowsetBuffer();
		m_cachedBuffers[1] = m_client.makeRowsetBuffer();
		m_isRunning = true;
		m_isCancelled = false;
		
		// The constructing thread is recorded as the foreground thread; run() records its own id
		// later.
		m_context.m_foregroundThreadID = Thread.currentThread().getId();
	}
	
	public void run()
	{
		m_context.m_backgroundThreadID = Thread.currentThread().getId();
		// Registered under the fetch thread's id so code running on this thread can look up its
		// execution context.
		BackgroundFetcherExecutionContextMap.putContext(m_context.m_backgroundThreadID, m_context);
		
		while(isRunning())
		{
			try
			{
				// acquire the semaphore so that there are no more than 2 buffers loaded at any given time.
				m_fetchBufferSemaphore.acquire();
				// Rechecked after acquire because stop() releases a permit only to wake this
				// thread. The break still runs the finally block, which releases one cache permit.
				if (!m_isRunning)
				{
					// we have been signaled to end background fetching.
					break;
				}
				else
				{
					m_client.fetchRows(m_context, m_cachedBuffers[m_bufferCacheIndex]);
					// Cleared here so getNextBuffer can tell a freshly filled buffer from one
					// already read.
					m_cachedBuffers[m_bufferCacheIndex].m_isConsumed = false;
					if (!m_cachedBuffers[m_bufferCacheIndex].m_serverHasMoreRows)
					{
						// Last block: the index is not advanced, and the loop ends after this
						// iteration.
						m_isRunning = false;
					}
					else
					{
						// alternate between the 2 buffers.
						m_bufferCacheIndex = (m_bufferCacheIndex + 1) % 2;
					}
				}
			}
			catch(InterruptedException e) // exception if semaphore acquire was interrupted.
			{
				m_isRunning = false; // set m_isRunning first so that any further attempt to call getNextBuffer by the foreground thread won't succeed.
				m_exception = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
						HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
						" Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " " + e.getMessage()
						);
				m_exception.initCause(e);
			}
			catch (OperationCanceledException e) // exception thrown when the background fetcher canceled operation
			{
				m_exception = e;
				// Cancellation is flagged separately from other errors, though m_exception is
				// still set for getNextBuffer to throw.
				m_isCancelled = true;
				m_isRunning = false;
			}
			catch(ErrorException e) // exception from the fetchRows call
			{
				m_isRunning = false; // set m_isRunning first so that any further attempt to call getNextBuffer by the foreground thread won't succeed.
				m_exception = e;
			}
			catch (Throwable e) // all other exceptions
			{
				m_isRunning = false;
				m_exception = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
						HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(),
						" Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " " + e.getMessage()
						);
				m_exception.initCause(e);
			}
			finally
			{
				// release this semaphore on every finish of a fetch iteration so results can become available for the foreground thread.
				// also (during termination) release this semaphore to wake up the foreground thread to respond to (i.e. throw) any error/exception.
				m_cacheBufferSemaphore.release();
			}
		
		}
		LogUtilities.logDebug("run() terminating. Foreground thread ID: "+ m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID, m_logger);
	}

	/**
	 * Overwrite the buffer container in the specified context
	 * to point to the buffer to be used next and notify the 
	 * background fetcher that one of the cached buffers has 
	 * been consumed.
	 * 
	 * @param context context that stores current buffer
	 * 
	 * @throws An error exception if an error has occurred
	 * 			during the background fetch.
	 * @return true if there are more rows to be fetched from the server.
	 * 	      false if the server has no more rows and the rows already
	 *            fetched into the client buffers are the last rows in the
	 *            result set.
	 */
	public boolean getNextBuffer(CurrentBufferContext context) throws ErrorException
	{
		if (null != m_exception)
		{
			// error could have been set after the previous iteration that gave us this buffer.
			throw m_exception;
		}
		// if there are rows to fetch, block until they arrive from the server.
		if (isRunning()) 
		{
			try
			{
				m_cacheBufferSemaphore.acquire();
			}
			catch(InterruptedException e)
			{
				m_isRunning = false;
				m_fetchBufferSemaphore.release(); // release the semaphore so that the background fetcher doesn't block on fetched buffers.
				ErrorException exception = 
                        HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                                HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
                                " Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " " + e.getMessage()
                        );
                exception.initCause(e);
                throw exception;
			}
		}

		// did we encounter error during fetch? 
		if (null != m_exception)
		{
			// we set the m_isRunning to false appropriately in the run method's exception handling before we set the m_exception field.
			throw m_exception;
		}
		
		// we need to check the consumed status on the buffer just in case the fetch thread died without throwing an exception.
        context.m_currentBuffer = m_cachedBuffers[m_bufferFetchIndex];
		if (context.m_currentBuffer.m_isConsumed)
		{
			m_isRunning = false;
			// release the fetch buffer semaphore so the background thread does not stay blocked.
			m_fetchBufferSemaphore.release();
			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
                    "The next rowset buffer is already marked as consumed. The fetch thread might have terminated unexpectedly." + " Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID 
                );
		}

		if (!context.m_currentBuffer.m_serverHasMoreRows)
		{
			// Before exit, we need to make sure that the background fetcher is done fetching.
			try 
			{
				// wait for the background thread to finish and release the fetchEndSemaphore.
				// This is done in at most the time specified by the fetchEndWaitTime connection property.
				if(!m_context.m_fetchEndSemaphore.tryAcquire(m_settings.m_fetchEndWaitTime, TimeUnit.SECONDS))
				{
					// background thread could not finish in fetchEndWaitTime seconds.
					throw  HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
	                        HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
							"Unable to obtain m_fetchEndSemaphore in time. Fetch thread might have died unexpectedly." + " Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID 
	                    );
				}
				else
				{
					// the background thread has finished, so we need to just check for errors.
					Throwable bgError = m_context.m_backgroundFetcherError;
					// Errors from the fetch thread at this point arrive through the shared
					// context, not through m_exception.
					if (null != bgError)
					{
						ErrorException e = 
	                            HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
	                                    HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
	                                    " Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " " + bgError.getMessage()
	                            );
	                    e.initCause(bgError);
	                    throw e;
					}
					else
					{
						// No more rows: context.m_currentBuffer still holds the last block for the
						// caller to read.
						return false;
					}
				}
			} 
			catch (InterruptedException e)
			{
				ErrorException exception = 
	                    HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
	                            HiveJDBCMessageKey.CONN_GET_NEXT_BUFFER_ERR.name(),
	                            " Foreground thread ID: " + m_context.m_foregroundThreadID + " Background thread ID: " + m_context.m_backgroundThreadID + " " + e.getMessage()
	                    );
	            exception.initCause(e);
	            throw exception;
			}
			finally
			{
				// whether an error has occurred or not, we need to ensure that the background thread is not blocked waiting on the fetchBufferSemaphore.
				m_isRunning = false;
				m_fetchBufferSemaphore.release();
			}

		}
		
		// move on to the next buffer.
		m_bufferFetchIndex = (m_bufferFetchIndex + 1) % 2;
		
		// check to see if there is any error with the fetch results.
		m_client.checkFetchErrors(context.m_currentBuffer);
		
        // For example, the background filled buffer 0 and moved its index to 1. After reading 0,
        // the foreground index is also 1, so one permit lets buffer 1 be filled.
        if (m_bufferFetchIndex == m_bufferCacheIndex)
        {
            // we've finished reading the previously loaded buffer so release the lock to allow another fetch.
        	m_fetchBufferSemaphore.release();
        }
        
        // True tells the caller to read context.m_currentBuffer and call again for the next one.
        return true;
	}
	
	/**
	 * Callable from any thread; it only signals the loop, and run() ends after its current fetch
	 * completes.
	 */
	public void stop()
	{
		synchronized(this)
		{
			m_isRunning = false;
		}
		
		// wake up run() so it sees m_isRunning is now false and stops fetching.
		m_fetchBufferSemaphore.release();
	}
	
	/**
	 * Synchronized so the loop condition sees the write made in stop().
	 */
	private synchronized boolean isRunning()
	{
		return m_isRunning;
	}
}
