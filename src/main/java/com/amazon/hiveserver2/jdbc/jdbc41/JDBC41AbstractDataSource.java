package com.amazon.hiveserver2.jdbc.jdbc41;

import com.amazon.hiveserver2.jdbc.common.AbstractDataSource;

import java.util.logging.Logger;

/**
 * The JDBC 4.1 data source: the parent logger of the driver's logs.
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource {
  @Override
  public Logger getParentLogger() {
    return Logger.getLogger(AbstractDataSource.class.getPackage().getName());
  }
}
