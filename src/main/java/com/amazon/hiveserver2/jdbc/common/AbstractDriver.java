/*
 * Connects URLs of one sub-protocol. connect accepts only jdbc:<sub-protocol>: URLs and lets the
 * subclass parse the rest into a copy of the caller's properties. The static connect then creates
 * a DSI connection, checks that no required settings are missing, connects it and wraps it through
 * the subclass's factory. connect and the version getters read the DSI driver that initialize
 * places in DSIDriverSingleton.
 */
package com.amazon.hiveserver2.jdbc.common;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriver;
import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * The java.sql.Driver of a sub-protocol: it reads the URL through the subclass and connects
 * through the DSI driver.
 */
public abstract class AbstractDriver implements Driver {

  /**
   * Creates the DSI driver once from its class name and registers the JDBC driver.
   */
  public static void initialize(AbstractDriver driver, String dsiDriverClassName) throws Exception {
    DSIDriverSingleton.initialize(dsiDriverClassName);
    DriverManager.registerDriver(driver);
  }

  protected abstract String getSubProtocol();

  protected abstract boolean parseSubName(String subName, Properties properties);

  protected abstract JDBCObjectFactory createJDBCObjectFactory();

  @Override
  public boolean acceptsURL(String url) {
    return null != url && url.startsWith("jdbc:" + getSubProtocol() + ":");
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null rather than an error lets DriverManager try the other registered drivers
      // for this URL.
      return null;
    }
    Properties settings = new Properties();
    if (null != info) {
      // Copied so that the settings parsed from the URL and the moved user and password never
      // change the caller's properties.
      settings.putAll(info);
    }
    if (!parseSubName(url.substring(getSubProtocol().length() + 6), settings)) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_URL_ERR, url);
    }
    return connect(url, settings, createJDBCObjectFactory());
  }

  /**
   * Checks the settings for missing required ones, connects a new DSI connection with them and
   * wraps it through the factory.
   */
  static Connection connect(String url, Properties settings, JDBCObjectFactory factory) throws SQLException {
    // The standard user and password keys become UID and PWD. A UID or PWD already given wins, and
    // the standard key is dropped either way.
    moveProperty(settings, "user", "UID");
    moveProperty(settings, "password", "PWD");
    try {
      IConnection connection = DSIDriverSingleton.getInstance().createEnvironment().createConnection();
      ConnSettingRequestMap requestMap = new ConnSettingRequestMap(settings);
      // Settings are applied before connect, so every missing required setting is reported by
      // name, joined with commas, and no connection is attempted.
      List<String> missing = connection.updateConnectionSettings(requestMap).getRequiredSettings();
      if (!missing.isEmpty()) {
        throw ExceptionConverter.error(HiveJDBCMessageKey.CONN_SETTING_MISSING_ERR, String.join(", ", missing));
      }
      connection.connect(requestMap);
      return factory.createConnection(connection, url);
    } catch (ErrorException e) {
      throw ExceptionConverter.getInstance().toSQLException(e, null, null);
    }
  }

  private static void moveProperty(Properties settings, String from, String to) {
    Object value = settings.remove(from);
    if (null != value && !settings.containsKey(to)) {
      settings.put(to, value);
    }
  }

  /**
   * @return The part of the DSI driver's version (major, minor, ...) at the index.
   */
  static int getVersionPart(int index) {
    String version = DSIDriverSingleton.getInstance().getProperty(DSIDriver.DRIVER_VERSION_KEY).getString();
    // For a version 2.6.1, index 0 gives 2 and index 1 gives 6.
    return Integer.parseInt(version.split("\\.")[index]);
  }

  @Override
  public int getMajorVersion() {
    return getVersionPart(0);
  }

  @Override
  public int getMinorVersion() {
    return getVersionPart(1);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }
}
