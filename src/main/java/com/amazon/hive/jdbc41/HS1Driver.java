/*
 * JDBC 4.1 driver for the "hive" subprotocol; loading the class passes a new instance and the
 * Hive1JDBCDriver class name to the shared setup.
 */
package com.amazon.hive.jdbc41;

import com.amazon.hive.hs1.common.HS1CommonDriver;
import com.amazon.hiveserver1.hive.core.Hive1JDBCDriver;
import com.amazon.hiveserver1.jdbc.common.AbstractDriver;
import com.amazon.support.InvariantName;

/**
 * HiveServer1 JDBC 4.1 driver for the Hive driver.
 */
@InvariantName
public class HS1Driver extends HS1CommonDriver
{
  static{
    try {
      AbstractDriver.initialize(new HS1Driver(), Hive1JDBCDriver.class.getName());
    } catch (Exception e) {
      // Swallowing the exception lets class loading finish even when setup fails, leaving only
      // this message on standard error.
      System.err.println(e.getLocalizedMessage());
    }
  }
}
