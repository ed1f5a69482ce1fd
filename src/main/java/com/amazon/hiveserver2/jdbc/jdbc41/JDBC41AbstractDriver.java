package com.amazon.hiveserver2.jdbc.jdbc41;

import com.amazon.hiveserver2.jdbc.common.AbstractDriver;

import java.util.logging.Logger;

/**
 * The JDBC 4.1 driver: the parent logger of the driver's logs.
 */
public abstract class JDBC41AbstractDriver extends AbstractDriver {
  @Override
  public Logger getParentLogger() {
    return Logger.getLogger(AbstractDriver.class.getPackage().getName());
  }
}
