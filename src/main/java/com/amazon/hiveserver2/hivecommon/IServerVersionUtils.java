/*
 * Answers which Hive types, server calls and behaviours the driver may rely on for a parsed server
 * version, and derives some defaults from a connection's settings. parseServerVersion produces the
 * IServerVersion value that most of the other methods take. In the clients shown, that value is
 * read from HiveJDBCSettings.m_serverVersion, and the implementation is held in
 * m_platformVersionUtils.
 */
package com.amazon.hiveserver2.hivecommon;

/**
 * The capability rules of a server version, and the defaults that depend on the settings.
 */
public interface IServerVersionUtils {
  int getIsTemporaryColIndex(IServerVersion serverVersion);

  int getTableNameColIndex(IServerVersion serverVersion);

  /**
   * Takes the version text, as HS2Client.getServerVersion reads it from the server's DBMS version
   * info.
   */
  IServerVersion parseServerVersion(String serverVersion);

  /**
   * Works from the whole settings object rather than from a server version.
   */
  AuthMech resolveDefaultAuthMech(HiveJDBCSettings settings);

  boolean supportsComplexTypesInResults();

  boolean supportsHttpTransportMode(IServerVersion serverVersion);

  boolean supportsDescribeTable(IServerVersion serverVersion);

  boolean supportsV3Protocol(IServerVersion serverVersion);

  boolean supportsV6Protocol(IServerVersion serverVersion);

  boolean supportsAsynchronousOperations(IServerVersion serverVersion);

  boolean supportsCharLength(IServerVersion serverVersion);

  boolean supportsVarcharLength(IServerVersion serverVersion);

  boolean supportsDecimalPrecisionAndScale(IServerVersion serverVersion);

  boolean supportsTypeBinary(IServerVersion serverVersion);

  boolean supportsTypeChar(IServerVersion serverVersion);

  boolean supportsTypeDate(IServerVersion serverVersion);

  boolean supportsTypeDecimal(IServerVersion serverVersion);

  /**
   * HS2Client.toSqlType reports Hive FLOAT columns as Types.REAL when this is true and as
   * Types.FLOAT otherwise, for both clients.
   */
  boolean supportsTypeReal(IServerVersion serverVersion);

  boolean supportsTypeTimestamp(IServerVersion serverVersion);

  boolean supportsTypeVarchar(IServerVersion serverVersion);

  boolean supportsNestedDataTypes(IServerVersion serverVersion);

  boolean supportsUnionDataTypes(IServerVersion serverVersion);

  boolean supportsDMLstatement(IServerVersion serverVersion);

  boolean hqlSupportsDefaultOuterJoin(IServerVersion serverVersion);

  /**
   * Unlike the other supports methods, this returns a String and takes the alias name as well as
   * the version.
   */
  String supportsBackTickedAliases(IServerVersion serverVersion, String aliasName);

  boolean supportI16BufferForSmallInt(IServerVersion serverVersion);

  boolean supportPushdownCatalogFilter(IServerVersion serverVersion);

  boolean supportsAliasingInScalarFun(IServerVersion serverVersion);

  boolean supportsGetColumnsAPI(IServerVersion serverVersion);

  boolean supportsQueryCommentHints(IServerVersion serverVersion);

  boolean isDisableLimitZeroForSimpleQuery();

  boolean hasIssueWithNullTypeMetadata(IServerVersion serverVersion);

  boolean hasIssueWithNullTypeData(IServerVersion serverVersion);

  boolean supportsGetSchemasAPI(IServerVersion serverVersion);

  /**
   * When this is false, HS2Client's pattern-based getTables returns null without calling the
   * server's GetTables.
   */
  boolean supportsGetTablesAPI(IServerVersion serverVersion);

  boolean needsColumnTypeCastForInsert(IServerVersion serverVersion);

  boolean needsInsertOptimization(IServerVersion serverVersion);

  /**
   * Like resolveDefaultAuthMech, this decides from the settings rather than from a server version.
   */
  boolean preservesAliasCase(HiveJDBCSettings settings);

  boolean supportsTimeOnlyTimestamp(IServerVersion serverVersion);

  boolean supportsDateOnlyTimestamp(IServerVersion serverVersion);

  boolean usesTransportMode();
}
