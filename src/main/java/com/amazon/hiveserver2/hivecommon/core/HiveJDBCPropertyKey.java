/*
 * Declares the string names of the Hive JDBC driver's connection properties as public constants,
 * added to the keys inherited from DSIPropertyKey; the class holds no state or behavior.
 */
package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.utilities.DSIPropertyKey;

/**
* This class contains property keys for Hive JDBC driver.
*/
public class HiveJDBCPropertyKey extends DSIPropertyKey {

    /**
     * Credential keys use the short values "UID" and "PWD" rather than the spelled-out names of
     * their constants.
     */
    public static final String USERNAME = "UID";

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
     * The value begins with a lowercase letter, unlike the other Kerberos keys, so any
     * case-sensitive lookup must match it exactly.
     */
    public static final String KRB_AUTH_TYPE_KEY = "krbAuthType";

    /**
     * The value is lowercase, unlike the SSL keystore and truststore keys that follow.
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
     * The value spells "SocketTimeOut" with a capital O; lookups must match that spelling.
     */
    public static final String SOCKET_TIMEOUT_KEY = "SocketTimeOut";

    // This is the key for the connection property that specifies how many rows to fetch per block.
    public static final String ROWS_FETCHED_PER_BLOCK_KEY = "RowsFetchedPerBlock";

    public static final String DECIMAL_COLUMN_SCALE = "DecimalColumnScale";

    public static final String SWITCH_CATALOG_SCHEMA = "CatalogSchemaSwitch";

    public static final String PREPARED_META_LIMIT_ZERO = "PreparedMetaLimitZero";

    /**
     * The value is the two-letter string "zk"; use it as it stands.
     */
    public static final String ZOOKEEPER_INFO = "zk";

    /**
     * The constant name and its string value differ, so search for "LowerCaseResultSetColumnName"
     * when tracing where this key is read.
     */
    public static final String LOWERCASE_ALIASE_COLUMNNAME = "LowerCaseResultSetColumnName";

    public static final String PUSHDOWN_CATALOG_FUNCTION_FILTERS = "PushdownCatalogFunctionFilters";

    /**
     * The values transportMode and httpPath start lowercase, like ssl and zk.
     */
    public static final String TRANSPORT_MODE = "transportMode";

    public static final String USE_SASL = "UseSasl";

    public static final String HTTP_PATH = "httpPath";

    public static final String ALLOW_ALL_HOSTNAMES = "AllowAllHostNames";

    public static final String OPTIMIZED_INSERT = "OptimizedInsert";

    public static final String STRIP_CATALOG_NAME = "StripCatalogName";

    public static final String SUPPORTS_TIME_ONLY_TIMESTAMP = "SupportTimeOnlyTimestamp";

    /**
     * These two keys differ only by the "ID" suffix, so keep them distinct when reading
     * properties.
     */
    public static final String USER_GSSCREDENTIAL_ID = "userGSSCredentialID";
    public static final String USER_GSSCREDENTIAL_PROPERTY_KEY = "userGSSCredential";

    public static final String ASYNC_EXEC_POLL_INTERVAL_KEY = "AsyncExecPollInterval";

    // Seconds to wait for the fetch thread to finish once the last rowset has been received.
    public static final String FETCH_END_WAIT_TIME = "FetchEndWaitTime";

}
