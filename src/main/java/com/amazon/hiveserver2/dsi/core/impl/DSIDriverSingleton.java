package com.amazon.hiveserver2.dsi.core.impl;

/**
 * Holds the one DSI driver of the process, created from the class name that the JDBC entry classes
 * hand on.
 */
public final class DSIDriverSingleton {
  private static DSIDriver s_driver;

  private DSIDriverSingleton() {
  }

  public static synchronized DSIDriver getInstance() {
    return s_driver;
  }

  /**
   * Creates the driver from the class name unless one exists already.
   */
  public static synchronized DSIDriver initialize(String driverClassName) throws ReflectiveOperationException {
    if (null == s_driver) {
      s_driver = (DSIDriver) Class.forName(driverClassName).getDeclaredConstructor().newInstance();
    }
    return s_driver;
  }
}
