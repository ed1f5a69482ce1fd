package com.amazon.hiveserver1.hivecommon.core;

import com.amazon.hiveserver1.dsi.utilities.DSIPropertyKey;

/**
 * represents the set of Property keys for Hive.
 */
public class HiveJDBCPropertyKey extends DSIPropertyKey
{
	// non-exhaustive list of hive connection properties, add more as you need.
    public static final String USERNAME = "UID";
    /**
     * Each value is the literal property key string. Renaming a constant leaves the key unchanged;
     * changing its value changes which key it refers to.
     */
    public static final String PASSWORD = "PWD";
    public static final String LANGUAGE = "Language";
    public static final String MODE = "Mode";
    public static final String HOST_KEY = "Host";
    public static final String PORT_KEY = "Port";
    public static final String SCHEMA_KEY = "ConnSchema";
    public static final String DEFAULT_STRING_LENGTH_KEY = "DefaultStringColumnLength";
    public static final String HIVE_SERVER_TYPE_KEY = "HiveServerType";
    public static final String AUTH_MECH_KEY = "AuthMech";
    public static final String KRB_REALM_KEY = "KrbRealm";
    public static final String KRB_HOST_FQDN_KEY = "KrbHostFQDN";
    public static final String KRB_SERVICE_NAME_KEY = "KrbServiceName";
    
    /**
     * Spelled with a lowercase first letter, unlike the other Kerberos keys above; keep the string
     * as it is.
     */
    public static final String KRB_AUTH_TYPE_KEY = "krbAuthType";
    
    /**
     * Lowercase "ssl", while the other SSL keys use the "SSL" prefix.
     */
    public static final String SSL_ENABLE = "ssl";
    public static final String SSL_KEYSTORE_KEY = "SSLKeyStore";
    public static final String SSL_KEYSTORE_PWD_KEY = "SSLKeyStorePwd";
    public static final String SSL_TRUSTSTORE_KEY = "SSLTrustStore";
    public static final String SSL_TRUSTSTORE_PWD_KEY = "SSLTrustStorePwd";
    public static final String DELEGATION_UID_KEY = "DelegationUID";

	public static final String CA_ISSUED_CERT_NAMES_MISMATCH_KEY = "CAIssuedCertNamesMismatch";
	public static final String ALLOW_SELF_SIGNED_CERTS_KEY = "AllowSelfSignedCerts";

    public static final String USE_NATIVE_QUERY_KEY = "UseNativeQuery";
    public static final String CONN_DB_TYPE_KEY = "DatabaseType";
    /**
     * The string uses a capital O: "SocketTimeOut".
     */
    public static final String SOCKET_TIMEOUT_KEY = "SocketTimeOut";
    public static final String ROWS_FETCHED_PER_BLOCK_KEY = "RowsFetchedPerBlock";
    public static final String DECIMAL_COLUMN_SCALE = "DecimalColumnScale";
    public static final String SWITCH_CATALOG_SCHEMA = "CatalogSchemaSwitch";
    
    public static final String PREPARED_META_LIMIT_ZERO = "PreparedMetaLimitZero";

    /// Property keys for discovering DSN configurations
    public static final String ZOOKEEPER_INFO = "zk";
    
    /**
     * The constant name and its string differ, so search for "LowerCaseResultSetColumnName" when
     * tracing its use.
     */
    public static final String LOWERCASE_ALIASE_COLUMNNAME = "LowerCaseResultSetColumnName";
    public static final String PUSHDOWN_CATALOG_FUNCTION_FILTERS = "PushdownCatalogFunctionFilters";
    
    /// Property Keys for Hive2
    public static final String TRANSPORT_MODE = "transportMode";
    public static final String USE_SASL = "UseSasl";
    /**
     * Like transportMode, this string starts lowercase, unlike most keys in this class.
     */
    public static final String HTTP_PATH = "httpPath";

    public static final String ALLOW_ALL_HOSTNAMES = "AllowAllHostNames";
    public static final String OPTIMIZED_INSERT = "OptimizedInsert";

    public static final String STRIP_CATALOG_NAME = "StripCatalogName";
    
    public static final String SUPPORTS_TIME_ONLY_TIMESTAMP = "SupportTimeOnlyTimestamp";

    // Hive JDBC Property Key for using a pre-existing GSSCredential
    public static final String USER_GSSCREDENTIAL_ID = "userGSSCredentialID";
    
    /**
     * A different key from USER_GSSCREDENTIAL_ID: "userGSSCredential" versus
     * "userGSSCredentialID".
     */
    public static final String USER_GSSCREDENTIAL_PROPERTY_KEY = "userGSSCredential";
    // Property key for specifying the polling interval for asynchronous execution mode
    public static final String ASYNC_EXEC_POLL_INTERVAL_KEY = "AsyncExecPollInterval";
    // Property key for specifying the time to wait for the background thread to finish fetch results after last buffer has been read.
    public static final String FETCH_END_WAIT_TIME = "FetchEndWaitTime";
}
