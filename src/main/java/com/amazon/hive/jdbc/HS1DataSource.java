/*
 * Concrete data source for the "hive" subprotocol, whose parent forces HiveServerType 1 into every
 * parsed property set.
 */
package com.amazon.hive.jdbc;

import com.amazon.hive.hs1.common.HS1CommonDataSource;
import com.amazon.hiveserver1.hive.core.Hive1JDBCDriver;
import com.amazon.hiveserver1.jdbc.common.AbstractDataSource;
import com.amazon.support.InvariantName;

/**
 * HiveServer1 datasource for the Hive driver.
 */
@InvariantName
public class HS1DataSource extends HS1CommonDataSource {

  static {
    // Runs once, when the class is first initialized.
    AbstractDataSource.initialize(Hive1JDBCDriver.class.getName());
  }
}
