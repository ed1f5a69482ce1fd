package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.hive.core.HiveJDBCConnection;
import com.amazon.hiveserver2.hive.core.HiveJDBCEnvironment;
import com.amazon.hiveserver2.hivecommon.api.HiveClientFactory;
import com.amazon.hiveserver2.hivecommon.api.IHiveClientFactory;
import com.amazon.hiveserver2.hivecommon.querytranslation.HiveJDBCQueryTranslator;
import com.amazon.hiveserver2.hivecommon.querytranslation.IQueryGenerator;
import com.amazon.hiveserver2.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver2.support.exceptions.ErrorException;
import hivestub.HiveServer2StandIn;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * For tests: the DSI driver as Hive2JDBCDriver makes it, except that its connections begin behind
 * the licence check. Their connect reads the settings and takes the step that follows the check.
 * Installed before any entry class loads, it is the process's DSI driver, so that the entry
 * classes and the cancel's second connection go through it.
 */
public class BehindLicenceCheck extends HiveJDBCCommonDriver {
  public BehindLicenceCheck() throws ErrorException {
    super("HiveJDBC", "Hive", "com.amazon.hiveserver2.HiveJDBC");
  }

  private static HiveServer2StandIn s_standIn;

  public static void install() throws ReflectiveOperationException {
    DSIDriverSingleton.initialize(BehindLicenceCheck.class.getName());
  }

  /**
   * Starts a HiveServer2 stand-in once (SASL transport), and connects to it through
   * com.amazon.hive.jdbc41.HS2Driver, behind the licence check.
   *
   * @param settings ;Key=Value pairs that follow the URL's schema.
   */
  public static synchronized Connection connect(String settings, String user, String password) throws Exception {
    install();
    Class.forName("com.amazon.hive.jdbc41.HS2Driver");
    if (null == s_standIn) {
      s_standIn = HiveServer2StandIn.start(0, "sasl", null, null);
    }
    return DriverManager.getConnection(url() + settings, user, password);
  }

  public static String url() {
    return "jdbc:hive2://127.0.0.1:" + s_standIn.getPort() + "/default";
  }

  public static HiveServer2StandIn standIn() {
    return s_standIn;
  }

  @Override
  public IEnvironment createEnvironment() {
    return new HiveJDBCEnvironment(this) {
      @Override
      public IConnection createConnection() throws ErrorException {
        return new HiveJDBCConnection(this) {
          @Override
          public void connect(ConnSettingRequestMap requestMap) throws ErrorException {
            updateConnectionSettings(requestMap);
            openSession();
          }
        };
      }
    };
  }

  @Override
  public IHiveClientFactory getClientFactory() {
    return new HiveClientFactory();
  }

  @Override
  public IQueryGenerator getQueryGenerator() {
    return new HiveJDBCQueryTranslator();
  }

  @Override
  public IQueryTranslator getQueryTranslator() {
    return new HiveJDBCQueryTranslator();
  }
}
