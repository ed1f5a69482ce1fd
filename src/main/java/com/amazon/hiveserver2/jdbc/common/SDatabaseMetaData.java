/*
 * Answers java.sql.DatabaseMetaData calls for one connection, mostly by throwing the not-supported
 * exception from ExceptionConverter. The driver name and version come from the process-wide DSI
 * driver singleton, so every connection reports the same values. The product name and version are
 * read from the wrapped connection's m_connection. The few fixed answers describe Hive naming and
 * the lack of transactions. getTables is the one catalog query served: it checks that the
 * connection is open, asks a new DSI statement's data engine for the table rows, wraps them in an
 * S3ForwardResultSet and converts any ErrorException into an SQLException.
 */
package com.amazon.hiveserver2.jdbc.common;

import static com.amazon.hiveserver2.exceptions.ExceptionConverter.notSupported;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriver;
import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.jdbc.jdbc3.S3ForwardResultSet;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.*;

/**
 * java.sql.DatabaseMetaData of a connection: the driver's identity and the catalog calls that the
 * DSI data engine serves.
 */
public class SDatabaseMetaData implements DatabaseMetaData {
  /**
   * The java.sql connection that made this object; getConnection hands it back, and every
   * delegated call goes through its m_connection, logger and warning listener.
   */
  private final SConnection m_connection;

  /**
   * Package-private, so only classes in this package can create the object; the connection is
   * stored as given, with no null check.
   */
  SDatabaseMetaData(SConnection connection) {
    m_connection = connection;
  }

  @Override
  public Connection getConnection() {
    return m_connection;
  }

  @Override
  public String getDriverName() {
    // The name is a property of the singleton driver, not of this connection, so it is the same
    // for all connections in the process and no checkOpen is made before reading it.
    return DSIDriverSingleton.getInstance().getProperty(DSIDriver.DRIVER_NAME_KEY).getString();
  }

  @Override
  public String getDriverVersion() {
    // Read from the same singleton as the name; the numeric major and minor parts below come from
    // AbstractDriver instead.
    return DSIDriverSingleton.getInstance().getProperty(DSIDriver.DRIVER_VERSION_KEY).getString();
  }

  @Override
  public int getDriverMajorVersion() {
    // Index 0 of the parts that AbstractDriver.getVersionPart gives; getDriverMinorVersion asks
    // for index 1.
    return AbstractDriver.getVersionPart(0);
  }

  @Override
  public int getDriverMinorVersion() {
    return AbstractDriver.getVersionPart(1);
  }

  @Override
  public String getDatabaseProductName() {
    // Asked of the wrapped connection on each call, as is the product version below; neither path
    // calls checkOpen, unlike getTables.
    return m_connection.m_connection.getDatabaseProductName();
  }

  @Override
  public String getDatabaseProductVersion() {
    return m_connection.m_connection.getDatabaseProductVersion();
  }

  /**
   * @return The backquote, which quotes Hive's names.
   */
  @Override
  public String getIdentifierQuoteString() {
    return "`";
  }

  /**
   * @return No characters: Hive's names hold letters, digits and underscores alone.
   */
  @Override
  public String getExtraNameCharacters() {
    return "";
  }

  /**
   * @return Connection.TRANSACTION_NONE: Hive has no transactions.
   */
  @Override
  public int getDefaultTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    // Fails on a closed connection before createStatement runs, so no DSI statement is made for
    // the call.
    m_connection.checkOpen();
    try {
      // Each call creates a fresh DSI statement and data engine; the catalog, schema pattern,
      // table pattern and types array pass through unchanged, nulls included, so their meaning is
      // the data engine's. The result set gets null as its statement because no java.sql Statement
      // stands behind a metadata query.
      return new S3ForwardResultSet(null, m_connection.m_connection.createStatement().createDataEngine()
          .getTables(catalog, schemaPattern, tableNamePattern, types), m_connection.m_logger);
    } catch (ErrorException e) {
      // Converted with the connection's warning listener and logger, the same pair that SStatement
      // takes from the connection for its own errors.
      throw ExceptionConverter.getInstance().toSQLException(e, m_connection.m_warningListener, m_connection.m_logger);
    }
  }

  // The java.sql methods that the driver does not support.
  public String getURL() throws SQLException { throw notSupported(); }
  /**
   * Like getURL above, every member from here to the end of the class ignores its arguments and
   * throws, so a tool that probes capabilities one by one gets an exception from each, never a
   * false.
   */
  public boolean allProceduresAreCallable() throws SQLException { throw notSupported(); }
  public boolean allTablesAreSelectable() throws SQLException { throw notSupported(); }
  public String getUserName() throws SQLException { throw notSupported(); }
  public boolean isReadOnly() throws SQLException { throw notSupported(); }
  /**
   * All four null-ordering questions throw, so a client cannot learn from here where ORDER BY puts
   * nulls.
   */
  public boolean nullsAreSortedHigh() throws SQLException { throw notSupported(); }
  public boolean nullsAreSortedLow() throws SQLException { throw notSupported(); }
  public boolean nullsAreSortedAtStart() throws SQLException { throw notSupported(); }
  public boolean nullsAreSortedAtEnd() throws SQLException { throw notSupported(); }
  public boolean usesLocalFiles() throws SQLException { throw notSupported(); }
  public boolean usesLocalFilePerTable() throws SQLException { throw notSupported(); }
  /**
   * The case questions throw for quoted and unquoted names alike; of naming, only the quote string
   * and the extra name characters above are answered.
   */
  public boolean supportsMixedCaseIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesUpperCaseIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesLowerCaseIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesMixedCaseIdentifiers() throws SQLException { throw notSupported(); }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw notSupported(); }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw notSupported(); }
  /**
   * getSQLKeywords and the four function lists throw instead of returning a list, so no caller
   * ever receives an empty list from them.
   */
  public String getSQLKeywords() throws SQLException { throw notSupported(); }
  public String getNumericFunctions() throws SQLException { throw notSupported(); }
  public String getStringFunctions() throws SQLException { throw notSupported(); }
  public String getSystemFunctions() throws SQLException { throw notSupported(); }
  public String getTimeDateFunctions() throws SQLException { throw notSupported(); }
  /**
   * A caller is not told which escape makes '_' or '%' literal in the pattern arguments of
   * getTables, where JDBC treats both as wildcards.
   */
  public String getSearchStringEscape() throws SQLException { throw notSupported(); }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { throw notSupported(); }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { throw notSupported(); }
  public boolean supportsColumnAliasing() throws SQLException { throw notSupported(); }
  public boolean nullPlusNonNullIsNull() throws SQLException { throw notSupported(); }
  public boolean supportsConvert() throws SQLException { throw notSupported(); }
  /**
   * The two-argument overload throws too, for any pair of java.sql.Types codes.
   */
  public boolean supportsConvert(int a0, int a1) throws SQLException { throw notSupported(); }
  public boolean supportsTableCorrelationNames() throws SQLException { throw notSupported(); }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw notSupported(); }
  public boolean supportsExpressionsInOrderBy() throws SQLException { throw notSupported(); }
  public boolean supportsOrderByUnrelated() throws SQLException { throw notSupported(); }
  public boolean supportsGroupBy() throws SQLException { throw notSupported(); }
  public boolean supportsGroupByUnrelated() throws SQLException { throw notSupported(); }
  public boolean supportsGroupByBeyondSelect() throws SQLException { throw notSupported(); }
  public boolean supportsLikeEscapeClause() throws SQLException { throw notSupported(); }
  public boolean supportsMultipleResultSets() throws SQLException { throw notSupported(); }
  public boolean supportsMultipleTransactions() throws SQLException { throw notSupported(); }
  public boolean supportsNonNullableColumns() throws SQLException { throw notSupported(); }
  public boolean supportsMinimumSQLGrammar() throws SQLException { throw notSupported(); }
  public boolean supportsCoreSQLGrammar() throws SQLException { throw notSupported(); }
  public boolean supportsExtendedSQLGrammar() throws SQLException { throw notSupported(); }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw notSupported(); }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { throw notSupported(); }
  public boolean supportsANSI92FullSQL() throws SQLException { throw notSupported(); }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw notSupported(); }
  public boolean supportsOuterJoins() throws SQLException { throw notSupported(); }
  public boolean supportsFullOuterJoins() throws SQLException { throw notSupported(); }
  public boolean supportsLimitedOuterJoins() throws SQLException { throw notSupported(); }
  /**
   * The terms, catalog placement and separator all throw, so a client cannot learn from here how
   * to join catalog, schema and table into one qualified name.
   */
  public String getSchemaTerm() throws SQLException { throw notSupported(); }
  public String getProcedureTerm() throws SQLException { throw notSupported(); }
  public String getCatalogTerm() throws SQLException { throw notSupported(); }
  public boolean isCatalogAtStart() throws SQLException { throw notSupported(); }
  public String getCatalogSeparator() throws SQLException { throw notSupported(); }
  public boolean supportsSchemasInDataManipulation() throws SQLException { throw notSupported(); }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { throw notSupported(); }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { throw notSupported(); }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw notSupported(); }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw notSupported(); }
  public boolean supportsPositionedDelete() throws SQLException { throw notSupported(); }
  public boolean supportsPositionedUpdate() throws SQLException { throw notSupported(); }
  public boolean supportsSelectForUpdate() throws SQLException { throw notSupported(); }
  public boolean supportsStoredProcedures() throws SQLException { throw notSupported(); }
  public boolean supportsSubqueriesInComparisons() throws SQLException { throw notSupported(); }
  public boolean supportsSubqueriesInExists() throws SQLException { throw notSupported(); }
  public boolean supportsSubqueriesInIns() throws SQLException { throw notSupported(); }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw notSupported(); }
  public boolean supportsCorrelatedSubqueries() throws SQLException { throw notSupported(); }
  public boolean supportsUnion() throws SQLException { throw notSupported(); }
  public boolean supportsUnionAll() throws SQLException { throw notSupported(); }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw notSupported(); }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw notSupported(); }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw notSupported(); }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw notSupported(); }
  /**
   * The getMax limits throw instead of returning 0, which JDBC uses to mean no limit or an unknown
   * one.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { throw notSupported(); }
  public int getMaxCharLiteralLength() throws SQLException { throw notSupported(); }
  public int getMaxColumnNameLength() throws SQLException { throw notSupported(); }
  public int getMaxColumnsInGroupBy() throws SQLException { throw notSupported(); }
  public int getMaxColumnsInIndex() throws SQLException { throw notSupported(); }
  public int getMaxColumnsInOrderBy() throws SQLException { throw notSupported(); }
  public int getMaxColumnsInSelect() throws SQLException { throw notSupported(); }
  public int getMaxColumnsInTable() throws SQLException { throw notSupported(); }
  public int getMaxConnections() throws SQLException { throw notSupported(); }
  public int getMaxCursorNameLength() throws SQLException { throw notSupported(); }
  public int getMaxIndexLength() throws SQLException { throw notSupported(); }
  public int getMaxSchemaNameLength() throws SQLException { throw notSupported(); }
  public int getMaxProcedureNameLength() throws SQLException { throw notSupported(); }
  public int getMaxCatalogNameLength() throws SQLException { throw notSupported(); }
  public int getMaxRowSize() throws SQLException { throw notSupported(); }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw notSupported(); }
  public int getMaxStatementLength() throws SQLException { throw notSupported(); }
  public int getMaxStatements() throws SQLException { throw notSupported(); }
  public int getMaxTableNameLength() throws SQLException { throw notSupported(); }
  public int getMaxTablesInSelect() throws SQLException { throw notSupported(); }
  public int getMaxUserNameLength() throws SQLException { throw notSupported(); }
  /**
   * supportsTransactions throws even though getDefaultTransactionIsolation above answers
   * TRANSACTION_NONE; that method is the one that answers the transaction question.
   */
  public boolean supportsTransactions() throws SQLException { throw notSupported(); }
  public boolean supportsTransactionIsolationLevel(int a0) throws SQLException { throw notSupported(); }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw notSupported(); }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw notSupported(); }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw notSupported(); }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw notSupported(); }
  /**
   * Of the catalog queries only getTables is served: procedures, schemas, catalogs, columns, keys,
   * privileges, type info and indexes all throw, so a client needs schema and table names from
   * elsewhere to pass to getTables.
   */
  public ResultSet getProcedures(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getProcedureColumns(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public ResultSet getSchemas() throws SQLException { throw notSupported(); }
  public ResultSet getCatalogs() throws SQLException { throw notSupported(); }
  /**
   * getTableTypes throws, so the values accepted in the types argument of getTables cannot be
   * listed from here.
   */
  public ResultSet getTableTypes() throws SQLException { throw notSupported(); }
  public ResultSet getColumns(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { throw notSupported(); }
  public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getPrimaryKeys(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException { throw notSupported(); }
  public ResultSet getTypeInfo() throws SQLException { throw notSupported(); }
  public ResultSet getIndexInfo(String a0, String a1, String a2, boolean a3, boolean a4) throws SQLException { throw notSupported(); }
  /**
   * The result-set capability questions throw for every type and concurrency code passed.
   */
  public boolean supportsResultSetType(int a0) throws SQLException { throw notSupported(); }
  public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException { throw notSupported(); }
  public boolean ownUpdatesAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean ownDeletesAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean ownInsertsAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean othersUpdatesAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean othersDeletesAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean othersInsertsAreVisible(int a0) throws SQLException { throw notSupported(); }
  public boolean updatesAreDetected(int a0) throws SQLException { throw notSupported(); }
  public boolean deletesAreDetected(int a0) throws SQLException { throw notSupported(); }
  public boolean insertsAreDetected(int a0) throws SQLException { throw notSupported(); }
  public boolean supportsBatchUpdates() throws SQLException { throw notSupported(); }
  public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException { throw notSupported(); }
  public boolean supportsSavepoints() throws SQLException { throw notSupported(); }
  public boolean supportsNamedParameters() throws SQLException { throw notSupported(); }
  public boolean supportsMultipleOpenResults() throws SQLException { throw notSupported(); }
  public boolean supportsGetGeneratedKeys() throws SQLException { throw notSupported(); }
  public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public boolean supportsResultSetHoldability(int a0) throws SQLException { throw notSupported(); }
  public int getResultSetHoldability() throws SQLException { throw notSupported(); }
  /**
   * getDatabaseMajorVersion and getDatabaseMinorVersion throw; the database version is available
   * only as the text of getDatabaseProductVersion.
   */
  public int getDatabaseMajorVersion() throws SQLException { throw notSupported(); }
  public int getDatabaseMinorVersion() throws SQLException { throw notSupported(); }
  /**
   * getJDBCMajorVersion and getJDBCMinorVersion throw, unlike getDriverMajorVersion and
   * getDriverMinorVersion above, which do answer.
   */
  public int getJDBCMajorVersion() throws SQLException { throw notSupported(); }
  public int getJDBCMinorVersion() throws SQLException { throw notSupported(); }
  public int getSQLStateType() throws SQLException { throw notSupported(); }
  public boolean locatorsUpdateCopy() throws SQLException { throw notSupported(); }
  public boolean supportsStatementPooling() throws SQLException { throw notSupported(); }
  /**
   * Throws rather than returning RowIdLifetime.ROWID_UNSUPPORTED.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException { throw notSupported(); }
  public ResultSet getSchemas(String a0, String a1) throws SQLException { throw notSupported(); }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw notSupported(); }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw notSupported(); }
  public ResultSet getClientInfoProperties() throws SQLException { throw notSupported(); }
  public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { throw notSupported(); }
  public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { throw notSupported(); }
  public boolean generatedKeyAlwaysReturned() throws SQLException { throw notSupported(); }
  /**
   * unwrap and isWrapperFor both throw, so even isWrapperFor(DatabaseMetaData.class) fails instead
   * of answering true, and nothing beneath this object can be reached through it.
   */
  public <T> T unwrap(Class<T> a0) throws SQLException { throw notSupported(); }
  public boolean isWrapperFor(Class<?> a0) throws SQLException { throw notSupported(); }
}
