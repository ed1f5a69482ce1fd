/*
 * JDBC 4.1 driver for the "hive2" subprotocol; loading the class passes a new instance and the
 * Hive2JDBCDriver class name to the shared setup.
 */
package com.amazon.hive.jdbc41;

import com.amazon.hive.hs2.common.HS2CommonDriver;
import com.amazon.hiveserver2.hive.core.Hive2JDBCDriver;
import com.amazon.hiveserver2.jdbc.common.AbstractDriver;
import com.amazon.support.InvariantName;

/**
 * HiveServer2 JDBC 4.1 driver for the Hive driver.
 */
@InvariantName
public class HS2Driver extends HS2CommonDriver
{
  static{
    try {
      AbstractDriver.initialize(new HS2Driver(), Hive2JDBCDriver.class.getName());
    } catch (Exception e) {
      // Swallowing the exception lets class loading finish even when setup fails, leaving only
      // this message on standard error.
      System.err.println(e.getLocalizedMessage());
    }
  }
}
