package com.amazon.hiveserver2.hivecommon;

/**
 * The settings of one connection, read from its connection settings and completed with the
 * driver's defaults.
 */
public class HiveJDBCSettings {
  public String m_host;
  public int m_port;
  public String m_schema = "default";
  public String m_uid;
  public String m_pwd;
  public String m_delegationUID;
  public HiveServerType m_hiveServerType;
  public AuthMech m_authMech;
  public TransportMode m_transportMode;
  public String m_httpPath;

  public boolean m_enableSSL;
  public String m_sslTrustStore;
  public String m_sslTrustStorePwd;
  public String m_sslKeyStore;
  public String m_sslKeyStorePwd;
  public boolean m_allowSelfSignedCerts;
  public boolean m_caIssuedCertNamesMismatch;
  public boolean m_allowAllHostNames;

  public String m_krbHostFQDN;
  public String m_krbServiceName;
  public int m_krbAuthType;
  /** A caller's javax.security.auth.Subject or org.ietf.jgss.GSSCredential, where given. */
  public Object m_userGSSCredential;

  /** The ZooKeeper ensemble and namespace of the zk setting, as host:port,.../namespace. */
  public String m_zookeeper;
  public boolean m_dynamicServerDiscovery;

  /** Socket timeout in milliseconds; 0 waits without end. */
  public int m_timeout;
  public int m_rowsFetchedPerBlock = 10000;
  /** Seconds to wait for the fetch thread once the last rowset has arrived. */
  public int m_fetchEndWaitTime = 10;
  /** Milliseconds between two polls of a running operation's status. */
  public int m_asyncExecPollInterval = 10;
  public boolean m_useNativeQuery;
  public boolean m_switchCatalogSchema;
  public boolean m_pushdownCatalogFunctionFilters = true;
  /** Lowercase result column names; never null, so that it can be compared by reference. */
  public Boolean m_lowercaseColumnNameAliase = Boolean.FALSE;
  public boolean m_automaticColumnRename;

  public IServerVersion m_serverVersion;
  public IServerVersionUtils m_platformVersionUtils;
  public String m_platformDefaultUID;
  public String m_platformDelegationUIDPropertyKey;
  public String m_platformCatalog;
}
