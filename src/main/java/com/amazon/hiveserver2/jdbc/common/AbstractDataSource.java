/*
 * Builds connections from a stored URL. getConnection checks the URL's jdbc:<sub-protocol>:
 * prefix, lets the subclass parse the rest into the settings, and hands them to
 * AbstractDriver.connect with the subclass's object factory. That call reads the DSI driver that
 * initialize places in DSIDriverSingleton. The log writer and login timeout are only held and
 * returned.
 */
package com.amazon.hiveserver2.jdbc.common;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import javax.sql.DataSource;

/**
 * The javax.sql.DataSource of a sub-protocol: it connects to the URL that setURL gives.
 */
public abstract class AbstractDataSource implements DataSource {
  private String m_url;
  private PrintWriter m_logWriter;
  private int m_loginTimeout;

  /**
   * Creates the DSI driver once from its class name.
   */
  public static void initialize(String dsiDriverClassName) {
    try {
      DSIDriverSingleton.initialize(dsiDriverClassName);
    } catch (ReflectiveOperationException e) {
      // Reflection failures become unchecked, so callers need not handle them.
      throw new IllegalStateException(e);
    }
  }

  protected abstract String getSubProtocol();

  protected abstract boolean parseSubName(String subName, Properties properties);

  protected abstract JDBCObjectFactory createJDBCObjectFactory();

  public void setURL(String url) {
    m_url = url;
  }

  public String getURL() {
    return m_url;
  }

  @Override
  public Connection getConnection() throws SQLException {
    return getConnection(new Properties());
  }

  @Override
  public Connection getConnection(String user, String password) throws SQLException {
    Properties settings = new Properties();
    // A null user or password is left out rather than stored, since Properties rejects null
    // values.
    if (null != user) {
      settings.put("UID", user);
    }
    if (null != password) {
      settings.put("PWD", password);
    }
    return getConnection(settings);
  }

  private Connection getConnection(Properties settings) throws SQLException {
    String prefix = "jdbc:" + getSubProtocol() + ":";
    // A null URL, a wrong prefix and a sub-name the subclass rejects all end in the invalid URL
    // error, with the URL in the message.
    if (null == m_url || !m_url.startsWith(prefix) || !parseSubName(m_url.substring(prefix.length()), settings)) {
      throw ExceptionConverter.error(HiveJDBCMessageKey.INVALID_URL_ERR, m_url);
    }
    return AbstractDriver.connect(m_url, settings, createJDBCObjectFactory());
  }

  @Override
  public PrintWriter getLogWriter() {
    return m_logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter out) {
    m_logWriter = out;
  }

  @Override
  public void setLoginTimeout(int seconds) {
    m_loginTimeout = seconds;
  }

  @Override
  public int getLoginTimeout() {
    return m_loginTimeout;
  }

  @Override
  public <T> T unwrap(Class<T> type) throws SQLException {
    // Only this object itself can be unwrapped; any other type is not supported.
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw ExceptionConverter.notSupported();
  }

  @Override
  public boolean isWrapperFor(Class<?> type) {
    return type.isInstance(this);
  }
}
