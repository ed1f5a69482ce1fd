package com.amazon.hive.hs1.common;

import com.amazon.hiveserver1.hive.jdbc41.HiveJDBC41ObjectFactory;
import com.amazon.hiveserver1.hivecommon.core.CoreUtils;
import com.amazon.hiveserver1.jdbc.common.JDBCObjectFactory;
import com.amazon.hiveserver1.jdbc.jdbc41.JDBC41AbstractDataSource;
import com.amazon.support.InvariantName;

import java.util.Properties;

@InvariantName
public abstract class HS1CommonDataSource extends JDBC41AbstractDataSource {
  @Override
  protected String getSubProtocol() {
    // HiveServer1 classes use "hive", and the HiveServer2 classes use "hive2". Keep the two values
    // distinct.
    return "hive";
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
    properties.put("HiveServerType", "1");
    properties.put("DatabaseType", "Hive");
    // The two fixed values are stored even when parsing fails. Only the returned flag reports the
    // failure.
    return parseSuccessful;
  }

  @Override
  protected JDBCObjectFactory createJDBCObjectFactory() {
    // A new factory is made on each call. It comes from the same hiveserver1 packages as CoreUtils
    // and the base class.
    return new HiveJDBC41ObjectFactory();
  }
}
