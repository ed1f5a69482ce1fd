package com.amazon.hiveserver2.support;

import java.util.logging.Level;

/**
 * A log that the driver's components write to.
 */
public interface ILogger {
  boolean isLoggable(Level level);

  void log(Level level, String message);
}
