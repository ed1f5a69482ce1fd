package com.amazon.hiveserver2.hivecommon.api;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of one server operation: its handle, its progress and the fetch threads that read its
 * rows.
 */
public class HiveExecutionContext {
  /** The client's handle of the operation. */
  public Object m_operationHandle;
  /** The id of the operation's query. */
  public String m_operationId;
  public boolean m_hasResultSet;
  public volatile boolean m_isExecutionComplete;
  public final AtomicBoolean m_isCanceled = new AtomicBoolean(false);
  public long m_foregroundThreadID;
  public long m_backgroundThreadID;
  /** Released by the side that finishes the operation's last fetch. */
  public final Semaphore m_fetchEndSemaphore = new Semaphore(0);
  public volatile Throwable m_backgroundFetcherError;
}
