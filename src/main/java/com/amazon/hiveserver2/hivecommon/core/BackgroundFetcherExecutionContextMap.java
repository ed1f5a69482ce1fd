/*
 * Keeps a process-wide concurrent map from a fetch thread's id to that thread's execution context;
 * a put for an id already present replaces its context.
 */
package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The execution context that each fetch thread works for, by thread id.
 */
public final class BackgroundFetcherExecutionContextMap {
  private static final Map<Long, HiveExecutionContext> s_contexts = new ConcurrentHashMap<>();

  private BackgroundFetcherExecutionContextMap() {
  }

  public static void putContext(long threadID, HiveExecutionContext context) {
    s_contexts.put(threadID, context);
  }

  public static void removeContext(long threadID) {
    s_contexts.remove(threadID);
  }
}
