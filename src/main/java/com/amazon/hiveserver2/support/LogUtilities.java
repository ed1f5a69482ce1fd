package com.amazon.hiveserver2.support;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Helpers that write the driver's trace and debug entries to an {@link ILogger}.
 */
public final class LogUtilities {
  private LogUtilities() {
  }

  /**
   * Logs the entrance into the calling method, with its arguments.
   */
  public static void logFunctionEntrance(ILogger logger, Object... args) {
    if (null != logger && logger.isLoggable(Level.FINEST)) {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
      logger.log(Level.FINEST, caller.getClassName() + "." + caller.getMethodName() + Arrays.toString(args));
    }
  }

  public static void logDebug(String message, ILogger logger) {
    if (null != logger) {
      logger.log(Level.FINE, message);
    }
  }
}
