package com.amazon.hiveserver2.hive.core;

import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.hiveserver2.hivecommon.AuthMech;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.HiveServerType;
import com.amazon.hiveserver2.hivecommon.TransportMode;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.jdbc.common.ProductInfoHandler;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.IScalarFnMetadataHandler;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * Implementation of Connection for the Hive JDBC driver.
 */
public class HiveJDBCConnection extends HiveJDBCCommonConnection {

  /**
   * Create a new Connection object from the given environment.
   * 
   * @param env The Environment object that created this Connection
   * @throws ErrorException
   */
  public HiveJDBCConnection(HiveJDBCEnvironment env) throws ErrorException {
    super(env);

    LogUtilities.logFunctionEntrance(getConnectionLog(), env);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#setDriverSpecificSettings
   * ()
   */
  @Override
  protected void setDriverSpecificSettings() {
    // Overrides the shared timeout default for this driver; setImplementationDefaultSettings fills
    // in the remaining platform defaults.
    m_settings.m_timeout = 30000;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#setImplementationDefaultSettings
   * ()
   */
  @Override
  protected void setImplementationDefaultSettings() {
    m_settings.m_platformVersionUtils = new HiveJDBCServerVersionUtils();
    m_settings.m_platformDefaultUID = "hive";
    m_settings.m_platformDelegationUIDPropertyKey = "hive.server2.proxy.user";
    m_settings.m_platformCatalog = "Hive";
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#getProductInfoHandler
   * ()
   */
  @Override
  protected ProductInfoHandler getProductInfoHandler() {
    return new ProductInfoHandler("SimbaApacheHiveJDBCDriver.lic",
                                  "Simba Apache Hive JDBC Driver");
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#getConnectionLogFileName
   * ()
   */
  @Override
  protected String getConnectionLogFileName() {
    return "HiveJDBC_connection_";
  }

  /**
   * Get the main log object for this connection. This consists of the environment's main log and
   * the connection's own sub log. If the connection does not have a sub log, then the environment's
   * main log is returned.
   * 
   * @return The main log for this connection.
   */
  public ILogger getConnectionLog() {
    // Without a sub log, logging goes to the parent environment. The cast requires that parent to
    // be a HiveJDBCEnvironment, which the constructor's parameter type ensures.
    if (null == m_log) {
      return ((HiveJDBCEnvironment) getParentEnvironment()).getLog();
    }

    return m_log;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#getScalarFnMetadataHandler
   * ()
   */
  @Override
  public IScalarFnMetadataHandler getScalarFnMetadataHandler() {
    return null;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection#updateConnectionSettings(com
   * .amazon.hiveserver2.hivecommon.HiveJDBCSettings,
   * com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap,
   * com.amazon.hiveserver2.dsi.core.utilities.ConnSettingResponseMap)
   */
  @Override
  public ConnSettingResponseMap updateConnectionSettings(HiveJDBCSettings settings,
                                                         ConnSettingRequestMap requestMap,
                                                         ConnSettingResponseMap responseMap) {
    // Records whether the caller named an authentication mechanism. When one was named, UID and
    // PWD are required below; when it was defaulted here, they are only optional.
    boolean authMechSet = false;

    // Check the optional settings.
    verifyOptionalSetting("HiveServerType", requestMap, responseMap);
    verifyOptionalSetting("DecimalColumnScale", requestMap, responseMap);
    verifyOptionalSetting("zk", requestMap, responseMap);

    verifyOptionalSetting("transportMode", requestMap, responseMap);

    // If using dynamic service discovery through ZooKeeper, then we need
    // HS2 server type
    if (settings.m_dynamicServerDiscovery) {
      // With discovery on, Host, Port and HiveServerType are not demanded, and the server type
      // becomes HiveServer2 whatever was supplied.
      settings.m_hiveServerType = HiveServerType.HiveServer2;
    } else {
      // Verify the required settings for HiveServer independent of hiveserver versions
      verifyRequiredSetting("Host", requestMap, responseMap);
      verifyRequiredSetting("Port", requestMap, responseMap);
      verifyRequiredSetting("HiveServerType", requestMap, responseMap);
    }

    // This default must come before the auth mechanism block, which calls equals on the transport
    // mode and would throw NullPointerException on a null mode.
    if (null == settings.m_transportMode) {
      settings.m_transportMode = TransportMode.SASL;
    }

    if (null != settings.m_authMech) {
      authMechSet = true;
    } else {
      // Set a default auth mech if none is there
      if (settings.m_transportMode.equals(TransportMode.HTTP)) {
        // Over HTTP the default becomes UIDPWD. BINARY gets no default here, so m_authMech stays
        // null for it.
        if (!((AuthMech.UIDPWD == settings.m_authMech) || (AuthMech.SASL_KERBEROS == settings.m_authMech))) {
          settings.m_authMech = AuthMech.UIDPWD;
        }
      } else if (settings.m_transportMode.equals(TransportMode.SASL)) {
        settings.m_authMech = AuthMech.SASL_PLAIN_UID;
      }
    }

    // Check HTTP specific settings.
    if (settings.m_transportMode.equals(TransportMode.HTTP)) {
      // HTTP needs httpPath whatever the server type.
      verifyRequiredSetting("httpPath", requestMap, responseMap);
    }
    // Check the HiveServer-version-specific required settings.
    if (HiveServerType.HiveServer2 == settings.m_hiveServerType) {
      if (AuthMech.NOAUTH_SSL == settings.m_authMech) {
        settings.m_enableSSL = true;
      }

      // This is rewritten to UIDPWD with SSL on, so the UIDPWD checks that follow apply to it.
      // Moving it below them would skip UID and PWD verification for this mechanism.
      if (AuthMech.SASL_PLAIN_UIDPWD_SSL == settings.m_authMech) {
        settings.m_enableSSL = true;
        settings.m_authMech = AuthMech.UIDPWD;
      }

      // An explicitly chosen UIDPWD demands both credentials, while a defaulted one accepts them
      // as optional.
      if (AuthMech.UIDPWD == settings.m_authMech) {
        if (authMechSet) {
          verifyRequiredSetting("UID", requestMap, responseMap);
          verifyRequiredSetting("PWD", requestMap, responseMap);
        } else {
          verifyOptionalSetting("UID", requestMap, responseMap);
          verifyOptionalSetting("PWD", requestMap, responseMap);
        }
      }

      if (AuthMech.SASL_PLAIN_UID == settings.m_authMech) {
        if (authMechSet) {
          verifyRequiredSetting("UID", requestMap, responseMap);
        } else {
          verifyOptionalSetting("UID", requestMap, responseMap);
        }
      }

      if (AuthMech.SASL_KERBEROS == settings.m_authMech) {
        verifyOptionalSetting("KrbRealm", requestMap, responseMap);
        verifyRequiredSetting("KrbHostFQDN", requestMap, responseMap);
        verifyRequiredSetting("KrbServiceName", requestMap, responseMap);
        verifyOptionalSetting("krbAuthType", requestMap, responseMap);
      }

      // SSL options are checked only for HiveServer2. This includes the case where SSL was
      // switched on by the auth mechanism above.
      if (settings.m_enableSSL) {
        verifyOptionalSetting("SSLKeyStore", requestMap, responseMap);
        verifyOptionalSetting("SSLKeyStorePwd", requestMap, responseMap);
        verifyOptionalSetting("SSLTrustStore", requestMap, responseMap);
        verifyOptionalSetting("SSLTrustStorePwd", requestMap, responseMap);
        verifyOptionalSetting("AllowSelfSignedCerts", requestMap, responseMap);
        verifyOptionalSetting("CAIssuedCertNamesMismatch", requestMap, responseMap);
        verifyOptionalSetting("AllowAllHostNames", requestMap, responseMap);
      }
    }

    return responseMap;
  }

}
