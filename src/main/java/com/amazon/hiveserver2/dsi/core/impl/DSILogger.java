package com.amazon.hiveserver2.dsi.core.impl;

import com.amazon.hiveserver2.support.ILogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An {@link ILogger} that writes through java.util.logging under the given name.
 */
public class DSILogger implements ILogger {
  private final Logger m_logger;

  public DSILogger(String name) {
    m_logger = Logger.getLogger(name);
  }

  @Override
  public boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  @Override
  public void log(Level level, String message) {
    m_logger.log(level, message);
  }
}
