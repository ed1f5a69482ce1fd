/*
 * Holds one Hive connection's settings and, once connected, its Hive client. connect runs in a
 * fixed order. First updateConnectionSettings copies the request's properties into m_settings
 * through readSettings and lets the subclass check them. Then the product handler checks the
 * licence, and openSession gets a client from the driver's client factory and records the server
 * version. Subclasses supply the defaults through the constructor's hooks and note missing
 * settings with verifyRequiredSetting and verifyOptionalSetting. The warning listener is kept so
 * that a client created later still receives it, and close disconnects the client and drops it.
 */
package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.hiveserver2.hivecommon.AuthMech;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.HiveServerType;
import com.amazon.hiveserver2.hivecommon.TransportMode;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.common.ProductInfoHandler;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.IScalarFnMetadataHandler;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.Locale;

/**
 * A connection to a Hive server: its settings, the licence check, and the Hive client that holds
 * its session.
 */
public abstract class HiveJDBCCommonConnection implements IConnection {
  /**
   * Filled with defaults at construction, then overwritten by readSettings; subclasses read and
   * edit the same object.
   */
  protected HiveJDBCSettings m_settings = new HiveJDBCSettings();
  /** The connection's own sub log; null where it writes to the environment's log. */
  protected ILogger m_log;
  private final IEnvironment m_environment;
  private ConnSettingRequestMap m_requestMap;
  /**
   * Null until openSession succeeds and again after close; the delegation-token methods call
   * through it.
   */
  private IHiveClient m_hiveClient;
  /**
   * Kept so that a listener registered before connect reaches the client in openSession.
   */
  private IWarningListener m_warningListener;
  /**
   * The server's version text as given; its parsed form goes into the settings.
   */
  private String m_serverVersion;

  /**
   * The driver-specific hook runs first, so the implementation defaults are applied afterwards and
   * can overwrite its values.
   */
  protected HiveJDBCCommonConnection(IEnvironment environment) throws ErrorException {
    m_environment = environment;
    setDriverSpecificSettings();
    setImplementationDefaultSettings();
  }

  protected abstract void setDriverSpecificSettings();

  protected abstract void setImplementationDefaultSettings();

  protected abstract ProductInfoHandler getProductInfoHandler();

  protected abstract String getConnectionLogFileName();

  public abstract IScalarFnMetadataHandler getScalarFnMetadataHandler();

  /**
   * @return The log of the connection's statements.
   */
  public abstract ILogger getConnectionLog();

  /**
   * Checks the settings of the request and completes their defaults.
   *
   * @return The settings that the request lacks, each required or optional.
   */
  public abstract ConnSettingResponseMap updateConnectionSettings(HiveJDBCSettings settings,
      ConnSettingRequestMap requestMap, ConnSettingResponseMap responseMap);

  public IEnvironment getParentEnvironment() {
    return m_environment;
  }

  public HiveJDBCSettings getSettings() {
    return m_settings;
  }

  public IHiveClient getHiveClient() {
    return m_hiveClient;
  }

  /**
   * @return The settings that the connection was connected with.
   */
  public ConnSettingRequestMap getRequestMap() {
    return m_requestMap;
  }

  @Override
  public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException {
    // The request map is kept for getRequestMap and for getDatabaseProductName.
    m_requestMap = requestMap;
    // Parsing comes before the subclass's check, so the check sees the typed values.
    readSettings(requestMap);
    return updateConnectionSettings(m_settings, requestMap, new ConnSettingResponseMap());
  }

  /**
   * Reads the settings, runs the licence check, and then opens the session.
   */
  @Override
  public void connect(ConnSettingRequestMap requestMap) throws ErrorException {
    // The session is opened only after the settings are read and the licence check has passed.
    updateConnectionSettings(requestMap);
    getProductInfoHandler().checkLicense();
    openSession();
  }

  /**
   * The step of connect after the licence check: the Hive client opens the session, and the
   * server's version is read into the settings.
   */
  protected void openSession() throws ErrorException {
    // Only an unset auth mechanism is resolved, so an AuthMech given in the request always wins.
    if (null == m_settings.m_authMech) {
      m_settings.m_authMech = m_settings.m_platformVersionUtils.resolveDefaultAuthMech(m_settings);
    }
    // The cast requires the running driver singleton to be a HiveJDBCCommonDriver; the client it
    // returns already has its session open.
    m_hiveClient = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).getClientFactory().createClient(m_settings, m_log);
    // Hands on a listener registered before connect; registerWarningListener covers the ones that
    // come later.
    m_hiveClient.setWarningListener(m_warningListener);
    m_serverVersion = m_hiveClient.getServerVersion();
    // The version is parsed once per session, right after the server reports it.
    m_settings.m_serverVersion = m_settings.m_platformVersionUtils.parseServerVersion(m_serverVersion);
  }

  private void readSettings(ConnSettingRequestMap requestMap) throws ErrorException {
    // key tracks the setting being parsed so that the error can name it.
    String key = null;
    try {
      // Only these ten keys are parsed into typed values. Each value is trimmed first, and an
      // absent key leaves the current setting as it is.
      for (String name : new String[] {HiveJDBCPropertyKey.HOST_KEY, HiveJDBCPropertyKey.PORT_KEY,
          HiveJDBCPropertyKey.HIVE_SERVER_TYPE_KEY, HiveJDBCPropertyKey.AUTH_MECH_KEY,
          HiveJDBCPropertyKey.TRANSPORT_MODE, HiveJDBCPropertyKey.SOCKET_TIMEOUT_KEY,
          HiveJDBCPropertyKey.ROWS_FETCHED_PER_BLOCK_KEY, HiveJDBCPropertyKey.FETCH_END_WAIT_TIME,
          HiveJDBCPropertyKey.ASYNC_EXEC_POLL_INTERVAL_KEY, HiveJDBCPropertyKey.KRB_AUTH_TYPE_KEY}) {
        key = name;
        String value = requestMap.getProperty(name);
        if (null != value) {
          readSetting(name, value.trim());
        }
      }
      key = null;
    } catch (RuntimeException e) {
      // Any parse failure becomes one invalid-setting error that shows key=value as given.
      // Examples are 'abc' for Port, an AuthMech index out of range and an unknown TransportMode.
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.INVALID_CONN_SETTING_ERR.name(), key + "=" + requestMap.getProperty(key));
    }
    // Empty text counts as unset for the text settings, so an empty Schema= keeps the current
    // schema.
    m_settings.m_schema = getString(requestMap, HiveJDBCPropertyKey.SCHEMA_KEY, m_settings.m_schema);
    m_settings.m_uid = getString(requestMap, HiveJDBCPropertyKey.USERNAME, null);
    m_settings.m_pwd = getString(requestMap, HiveJDBCPropertyKey.PASSWORD, null);
    m_settings.m_delegationUID = getString(requestMap, HiveJDBCPropertyKey.DELEGATION_UID_KEY, null);
    m_settings.m_httpPath = getString(requestMap, HiveJDBCPropertyKey.HTTP_PATH, null);
    m_settings.m_zookeeper = getString(requestMap, HiveJDBCPropertyKey.ZOOKEEPER_INFO, null);
    // Discovery is on exactly when the ZooKeeper information is given and not empty.
    m_settings.m_dynamicServerDiscovery = null != m_settings.m_zookeeper;
    // SSL keeps its current value when the key is absent; the other flags take the default written
    // beside them.
    m_settings.m_enableSSL = getFlag(requestMap, HiveJDBCPropertyKey.SSL_ENABLE, m_settings.m_enableSSL);
    m_settings.m_sslTrustStore = getString(requestMap, HiveJDBCPropertyKey.SSL_TRUSTSTORE_KEY, null);
    m_settings.m_sslTrustStorePwd = getString(requestMap, HiveJDBCPropertyKey.SSL_TRUSTSTORE_PWD_KEY, null);
    m_settings.m_sslKeyStore = getString(requestMap, HiveJDBCPropertyKey.SSL_KEYSTORE_KEY, null);
    m_settings.m_sslKeyStorePwd = getString(requestMap, HiveJDBCPropertyKey.SSL_KEYSTORE_PWD_KEY, null);
    m_settings.m_allowSelfSignedCerts = getFlag(requestMap, HiveJDBCPropertyKey.ALLOW_SELF_SIGNED_CERTS_KEY, false);
    m_settings.m_caIssuedCertNamesMismatch = getFlag(requestMap, HiveJDBCPropertyKey.CA_ISSUED_CERT_NAMES_MISMATCH_KEY, false);
    m_settings.m_allowAllHostNames = getFlag(requestMap, HiveJDBCPropertyKey.ALLOW_ALL_HOSTNAMES, false);
    m_settings.m_krbHostFQDN = getString(requestMap, HiveJDBCPropertyKey.KRB_HOST_FQDN_KEY, null);
    m_settings.m_krbServiceName = getString(requestMap, HiveJDBCPropertyKey.KRB_SERVICE_NAME_KEY, null);
    // The GSS credential is taken as an object rather than text, and is handed to SASL as it is.
    m_settings.m_userGSSCredential = requestMap.getObject(HiveJDBCPropertyKey.USER_GSSCREDENTIAL_PROPERTY_KEY);
    m_settings.m_useNativeQuery = getFlag(requestMap, HiveJDBCPropertyKey.USE_NATIVE_QUERY_KEY, false);
    m_settings.m_switchCatalogSchema = getFlag(requestMap, HiveJDBCPropertyKey.SWITCH_CATALOG_SCHEMA, false);
    m_settings.m_pushdownCatalogFunctionFilters = getFlag(requestMap, HiveJDBCPropertyKey.PUSHDOWN_CATALOG_FUNCTION_FILTERS, true);
    m_settings.m_lowercaseColumnNameAliase = getFlag(requestMap, HiveJDBCPropertyKey.LOWERCASE_ALIASE_COLUMNNAME, false);
  }

  private void readSetting(String name, String value) {
    switch (name) {
      case HiveJDBCPropertyKey.HOST_KEY:
        m_settings.m_host = value;
        break;
      case HiveJDBCPropertyKey.PORT_KEY:
        m_settings.m_port = Integer.parseInt(value);
        break;
      case HiveJDBCPropertyKey.HIVE_SERVER_TYPE_KEY:
        // The number is appended to HiveServer, so 2 gives HiveServer2; a number with no such
        // constant fails.
        m_settings.m_hiveServerType = HiveServerType.valueOf("HiveServer" + Integer.parseInt(value));
        break;
      case HiveJDBCPropertyKey.AUTH_MECH_KEY:
        // The number indexes AuthMech in declaration order, so 0 is its first constant.
        m_settings.m_authMech = AuthMech.values()[Integer.parseInt(value)];
        break;
      case HiveJDBCPropertyKey.TRANSPORT_MODE:
        // The value is uppercased before matching, so http gives HTTP.
        m_settings.m_transportMode = TransportMode.valueOf(value.toUpperCase(Locale.ROOT));
        break;
      case HiveJDBCPropertyKey.SOCKET_TIMEOUT_KEY:
        // Given in seconds and kept in milliseconds: 30 gives 30000.
        m_settings.m_timeout = Integer.parseInt(value) * 1000;
        break;
      case HiveJDBCPropertyKey.ROWS_FETCHED_PER_BLOCK_KEY:
        m_settings.m_rowsFetchedPerBlock = Integer.parseInt(value);
        break;
      case HiveJDBCPropertyKey.FETCH_END_WAIT_TIME:
        m_settings.m_fetchEndWaitTime = Integer.parseInt(value);
        break;
      case HiveJDBCPropertyKey.ASYNC_EXEC_POLL_INTERVAL_KEY:
        m_settings.m_asyncExecPollInterval = Integer.parseInt(value);
        break;
      default:
        // Only KrbAuthType reaches this branch, since readSettings passes in just the listed keys.
        m_settings.m_krbAuthType = Integer.parseInt(value);
    }
  }

  private static String getString(ConnSettingRequestMap requestMap, String key, String defaultValue) {
    String value = requestMap.getProperty(key);
    // Null and empty text both give the default.
    return null == value || value.isEmpty() ? defaultValue : value;
  }

  private static Boolean getFlag(ConnSettingRequestMap requestMap, String key, boolean defaultValue) {
    String value = requestMap.getProperty(key);
    // Only 1 or true, in any letter case and with spaces trimmed, read as true; any other text
    // such as yes reads as false, and an absent key gives the default.
    return null == value ? defaultValue : "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
  }

  /**
   * Notes the key as a missing required setting unless the request holds it.
   */
  protected void verifyRequiredSetting(String key, ConnSettingRequestMap requestMap, ConnSettingResponseMap responseMap) {
    if (!requestMap.containsKey(key)) {
      // true marks the setting as required in the response.
      responseMap.setProperty(key, true);
    }
  }

  /**
   * Notes the key as a missing optional setting unless the request holds it.
   */
  protected void verifyOptionalSetting(String key, ConnSettingRequestMap requestMap, ConnSettingResponseMap responseMap) {
    if (!requestMap.containsKey(key)) {
      // false marks the setting as optional in the response.
      responseMap.setProperty(key, false);
    }
  }

  @Override
  public IStatement createStatement() {
    return new HiveJDBCStatement(this);
  }

  @Override
  public void registerWarningListener(IWarningListener listener) {
    m_warningListener = listener;
    // The client exists only between openSession and close; before connect, the listener waits in
    // m_warningListener.
    if (null != m_hiveClient) {
      m_hiveClient.setWarningListener(listener);
    }
  }

  @Override
  public String getCurrentSchema() {
    return m_settings.m_schema;
  }

  @Override
  public String getDatabaseProductName() {
    // The product name comes from the request's properties, not from the server.
    return m_requestMap.getProperty(HiveJDBCPropertyKey.CONN_DB_TYPE_KEY);
  }

  @Override
  public String getDatabaseProductVersion() {
    return m_serverVersion;
  }

  /**
   * Each delegation-token call goes straight to the session's client, so it needs a connected
   * session.
   */
  public String getDelegationToken(String owner, String renewer) throws ErrorException {
    return m_hiveClient.getDelegationToken(owner, renewer);
  }

  public void renewDelegationToken(String token) throws ErrorException {
    m_hiveClient.renewDelegationToken(token);
  }

  public void cancelDelegationToken(String token) throws ErrorException {
    m_hiveClient.cancelDelegationToken(token);
  }

  /**
   * Closes the session.
   */
  @Override
  public void close() {
    // Disconnecting and then clearing the reference makes a second close do nothing.
    if (null != m_hiveClient) {
      m_hiveClient.disconnect();
      m_hiveClient = null;
    }
  }
}
