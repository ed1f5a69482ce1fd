/*
 * Ties connections to a driver: createConnection makes a HiveJDBCConnection that holds this
 * environment, and getLog asks the driver for its log on each call.
 */
package com.amazon.hiveserver2.hive.core;

import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * The environment of the Hive driver's connections.
 */
public class HiveJDBCEnvironment implements IEnvironment {
  /**
   * Set once in the constructor and read by getLog on every call.
   */
  private final HiveJDBCCommonDriver m_driver;

  public HiveJDBCEnvironment(HiveJDBCCommonDriver driver) {
    m_driver = driver;
  }

  @Override
  public IConnection createConnection() throws ErrorException {
    return new HiveJDBCConnection(this);
  }

  public ILogger getLog() {
    return m_driver.getDriverLog();
  }
}
