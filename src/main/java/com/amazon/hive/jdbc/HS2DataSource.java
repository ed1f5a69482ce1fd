/*
 * Concrete data source for the "hive2" subprotocol, whose parent forces HiveServerType 2 into
 * every parsed property set.
 */
package com.amazon.hive.jdbc;

import com.amazon.hive.hs2.common.HS2CommonDataSource;
import com.amazon.hiveserver2.hive.core.Hive2JDBCDriver;
import com.amazon.hiveserver2.jdbc.common.AbstractDataSource;
import com.amazon.support.InvariantName;

/**
 * HiveServer2 datasource for the Hive driver.
 */
@InvariantName
public class HS2DataSource extends HS2CommonDataSource {

  static {
    // Runs once, when the class is first initialized.
    AbstractDataSource.initialize(Hive2JDBCDriver.class.getName());
  }
}
