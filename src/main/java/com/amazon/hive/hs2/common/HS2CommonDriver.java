package com.amazon.hive.hs2.common;

import com.amazon.hiveserver2.hive.jdbc41.HiveJDBC41ObjectFactory;
import com.amazon.hiveserver2.hivecommon.core.CoreUtils;
import com.amazon.hiveserver2.jdbc.common.JDBCObjectFactory;
import com.amazon.hiveserver2.jdbc.jdbc41.JDBC41AbstractDriver;
import com.amazon.support.InvariantName;

import java.util.Properties;

@InvariantName
public abstract class HS2CommonDriver extends JDBC41AbstractDriver {
  @Override
  protected String getSubProtocol() {
    // HiveServer2 classes use "hive2", and the HiveServer1 classes use "hive". Keep the two values
    // distinct.
    return "hive2";
  }

  /**
   * Overrides JDBC parseSubName method to change how the subName is parsed into properties.
   * @param subName A string containing a list of connection settings.
   * @param properties A java.util.Properties object which will be populated with settings from subName.
   * @return True if the subName is successfully parsed.
   */
  @Override
  protected boolean parseSubName(String subName, Properties properties) {
    boolean parseSuccessful = CoreUtils.parseSubName(subName, properties);
    // These values always overwrite whatever the connection settings contained.
    properties.put("HiveServerType", "2");
    properties.put("DatabaseType", "Hive");
    // The two fixed values are stored even when parsing fails. Only the returned flag reports the
    // failure.
    return parseSuccessful;
  }

  @Override
  protected JDBCObjectFactory createJDBCObjectFactory() {
    // A new factory is made on each call. It comes from the same hiveserver2 packages as CoreUtils
    // and the base class.
    return new HiveJDBC41ObjectFactory();
  }
}
