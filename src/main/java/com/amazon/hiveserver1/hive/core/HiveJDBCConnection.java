/*
 * Sets up a Hive JDBC connection on top of the common connection class. It supplies driver
 * defaults (timeout, version utilities, default user, delegation property key, catalog name), a
 * product info handler, a log file prefix, and a logger that falls back to the parent
 * environment's log. The main logic is updateConnectionSettings. It fills in a transport mode and
 * auth mechanism when none was given, then marks each connection key in the response map as
 * required or optional. The marks depend on the discovery, transport, server type, auth and SSL
 * settings, and both the settings object and the map are changed in place.
 */
package com.amazon.hiveserver1.hive.core;

import com.amazon.hiveserver1.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver1.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.hiveserver1.hivecommon.AuthMech;
import com.amazon.hiveserver1.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver1.hivecommon.HiveServerType;
import com.amazon.hiveserver1.hivecommon.TransportMode;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver1.jdbc.common.ProductInfoHandler;
import com.amazon.hiveserver1.sqlengine.dsiext.dataengine.IScalarFnMetadataHandler;
import com.amazon.hiveserver1.support.ILogger;
import com.amazon.hiveserver1.support.LogUtilities;
import com.amazon.hiveserver1.support.exceptions.ErrorException;

/**
 * Driver interface JDBC connection implementation.
 */
public class HiveJDBCConnection extends HiveJDBCCommonConnection {
    /**
     * Create a Driver Connection with the provided parent environment.
     * 
     * @param in_parentEnv
     *            The parent JDBC driver environment object to use.
     * @throws ErrorException
     */
    public HiveJDBCConnection(HiveJDBCEnvironment in_parentEnv) throws ErrorException {
        super(in_parentEnv);

        // Logs through getConnectionLog, which returns the parent environment's log while this
        // connection's own m_log is null, so the entry is recorded either way.
        LogUtilities.logFunctionEntrance(this.getConnectionLog(), in_parentEnv);
    }

    @Override
    protected void setDriverSpecificSettings() {
        // Fixed timeout written into the shared settings, independent of any connection key.
        m_settings.m_timeout = 30000;
    }

    @Override
    protected void setImplementationDefaultSettings() {
        // Capability questions asked through m_platformVersionUtils are answered by
        // HiveJDBCServerVersionUtils for this driver.
        m_settings.m_platformVersionUtils = new HiveJDBCServerVersionUtils();

        m_settings.m_platformDefaultUID = "hive";
        m_settings.m_platformDelegationUIDPropertyKey = "hive.server2.proxy.user";
        m_settings.m_platformCatalog = "Hive";
    }

    @Override
    protected ProductInfoHandler getProductInfoHandler() {
        return new ProductInfoHandler("SimbaApacheHiveJDBCDriver.lic", "Simba Apache Hive JDBC Driver");
    }

    @Override
    protected String getConnectionLogFileName() {
        return "HiveJDBC_connection_";
    }

    public ILogger getConnectionLog() {
        if (null == m_log) {
            return ((HiveJDBCEnvironment) getParentEnvironment()).getLog();
        }
        return m_log;
    }

    @Override
    public IScalarFnMetadataHandler getScalarFnMetadataHandler() {
        return null;
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(HiveJDBCSettings in_settings,
            ConnSettingRequestMap io_connSettingsRequestMap, ConnSettingResponseMap io_connSettingsResponseMap) {
        // Records whether the caller chose an auth mech; an explicit choice turns the UID/PWD
        // checks below from optional into required.
        boolean explicitAuthSpecified = false;

        // Make optional the setting that can be inferred
        verifyOptionalSetting("HiveServerType", io_connSettingsRequestMap, io_connSettingsResponseMap);
        // Optional values with default values
        verifyOptionalSetting("DecimalColumnScale", io_connSettingsRequestMap, io_connSettingsResponseMap);

        verifyOptionalSetting("zk", io_connSettingsRequestMap, io_connSettingsResponseMap);
        verifyOptionalSetting("transportMode", io_connSettingsRequestMap, io_connSettingsResponseMap);

        // With dynamic server discovery the server type is forced to HiveServer2 and Host, Port
        // and HiveServerType are not demanded; without it all three are verified as required,
        // HiveServerType after its earlier optional check.
        if (in_settings.m_dynamicServerDiscovery) {
            in_settings.m_hiveServerType = HiveServerType.HiveServer2;
        } else {
            verifyRequiredSetting("Host", io_connSettingsRequestMap, io_connSettingsResponseMap);
            verifyRequiredSetting("Port", io_connSettingsRequestMap, io_connSettingsResponseMap);
            verifyRequiredSetting("HiveServerType", io_connSettingsRequestMap, io_connSettingsResponseMap);
        }

        // A missing transport mode defaults to SASL; this must run before the auth-mech default
        // below, which calls equals on the transport mode and would throw on null.
        if (null == in_settings.m_transportMode) {
            in_settings.m_transportMode = TransportMode.SASL;
        }

        // Use the required auth mech if it has been specified, otherwise
        // determine an appropriate default value for auth mech.
        if (null != in_settings.m_authMech) {
            explicitAuthSpecified = true;
        } else if (in_settings.m_transportMode.equals(TransportMode.HTTP)) {
            // This branch runs only when m_authMech is null, so HTTP without an explicit mech ends
            // up with UIDPWD.
            if (!(AuthMech.UIDPWD == in_settings.m_authMech || AuthMech.SASL_KERBEROS == in_settings.m_authMech)) {
                in_settings.m_authMech = AuthMech.UIDPWD;
            }
        } else if (in_settings.m_transportMode.equals(TransportMode.SASL)) {
            // SASL without an explicit mech becomes SASL_PLAIN_UID; any other transport mode
            // leaves the mech null, so none of the auth-specific checks below match.
            in_settings.m_authMech = AuthMech.SASL_PLAIN_UID;
        }

        // HTTP transport needs an HTTP path whatever the server type or auth mech.
        if (in_settings.m_transportMode.equals(TransportMode.HTTP)) {
            verifyRequiredSetting("httpPath", io_connSettingsRequestMap, io_connSettingsResponseMap);
        }

        // Auth and SSL key checks apply only to HiveServer2; other server types report just the
        // keys verified above.
        if (HiveServerType.HiveServer2 == in_settings.m_hiveServerType) {
            // NOAUTH_SSL only switches SSL on; the mech stays NOAUTH_SSL, so no UID/PWD or
            // Kerberos check below applies.
            if (AuthMech.NOAUTH_SSL == in_settings.m_authMech) {
                in_settings.m_enableSSL = true;
            }

            // SASL_PLAIN_UIDPWD_SSL is mapped to UIDPWD with SSL enabled.
            if (AuthMech.SASL_PLAIN_UIDPWD_SSL == in_settings.m_authMech) {
                in_settings.m_enableSSL = true;
                in_settings.m_authMech = AuthMech.UIDPWD;
            }

            // Example: HTTP with no AuthMech gives UIDPWD with explicitAuthSpecified false, so UID
            // and PWD are optional; an explicit UIDPWD, or an explicit SASL_PLAIN_UIDPWD_SSL
            // rewritten above, makes both required.
            if (AuthMech.UIDPWD == in_settings.m_authMech) {
                if (explicitAuthSpecified) {
                    verifyRequiredSetting("UID", io_connSettingsRequestMap, io_connSettingsResponseMap);
                    verifyRequiredSetting("PWD", io_connSettingsRequestMap, io_connSettingsResponseMap);
                } else {
                    verifyOptionalSetting("UID", io_connSettingsRequestMap, io_connSettingsResponseMap);
                    verifyOptionalSetting("PWD", io_connSettingsRequestMap, io_connSettingsResponseMap);
                }
            }

            // Same rule with UID alone; the default chosen for SASL transport lands here with UID
            // optional.
            if (AuthMech.SASL_PLAIN_UID == in_settings.m_authMech) {
                if (explicitAuthSpecified) {
                    verifyRequiredSetting("UID", io_connSettingsRequestMap, io_connSettingsResponseMap);
                } else {
                    verifyOptionalSetting("UID", io_connSettingsRequestMap, io_connSettingsResponseMap);
                }
            }

            // Kerberos needs the host FQDN and service name; the realm and krbAuthType may be
            // omitted.
            if (AuthMech.SASL_KERBEROS == in_settings.m_authMech) {
                verifyOptionalSetting("KrbRealm", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyRequiredSetting("KrbHostFQDN", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyRequiredSetting("KrbServiceName", io_connSettingsRequestMap, io_connSettingsResponseMap);

                // Make optional the setting that can be inferred
                verifyOptionalSetting("krbAuthType", io_connSettingsRequestMap, io_connSettingsResponseMap);
            }

            // m_enableSSL may come from the caller or from the two SSL mech cases above; every
            // keystore, truststore and certificate-check key is then optional.
            if (in_settings.m_enableSSL) {
                verifyOptionalSetting("SSLKeyStore", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyOptionalSetting("SSLKeyStorePwd", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyOptionalSetting("SSLTrustStore", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyOptionalSetting("SSLTrustStorePwd", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyOptionalSetting("AllowSelfSignedCerts", io_connSettingsRequestMap, io_connSettingsResponseMap);
                verifyOptionalSetting("CAIssuedCertNamesMismatch", io_connSettingsRequestMap,
                        io_connSettingsResponseMap);
                verifyOptionalSetting("AllowAllHostNames", io_connSettingsRequestMap, io_connSettingsResponseMap);
            }
        }

        // Returns the same map that was passed in, now holding the marks added above.
        return io_connSettingsResponseMap;
    }
}
