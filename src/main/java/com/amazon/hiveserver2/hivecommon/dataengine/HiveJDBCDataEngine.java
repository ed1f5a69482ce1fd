/*
 * Each prepared text gets a single executor, which is registered on the owning statement so that
 * the statement's cancel reaches it. With UseNativeQuery that executor is a
 * HiveJDBCNativeQueryExecutor holding the raw text. Otherwise the SQL engine parses the text and
 * calls createQueryExecutor back for a HiveJDBCDSIExtQueryExecutor. The connection supplies the
 * settings, Hive client, log and request map, and they are read again on every call.
 */
package com.amazon.hiveserver2.hivecommon.dataengine;

import com.amazon.hiveserver2.dsi.dataengine.filters.IFilter;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver2.hivecommon.dataengine.filters.HiveJDBCFilter;
import com.amazon.hiveserver2.hivecommon.dataengine.metadata.HiveJDBCTablesMetadataSource;
import com.amazon.hiveserver2.hivecommon.dataengine.metadata.MetadataSourceResultSet;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlQueryExecutor;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The data engine of a Hive statement: texts go through the SQL engine, or to the server as they
 * are with UseNativeQuery; catalog metadata comes from the metadata sources.
 */
public class HiveJDBCDataEngine extends SqlDataEngine {
  private final HiveJDBCStatement m_statement;
  private final HiveJDBCCommonConnection m_connection;

  public HiveJDBCDataEngine(HiveJDBCStatement statement, HiveJDBCCommonConnection connection) {
    m_statement = statement;
    m_connection = connection;
  }

  @Override
  public IQueryExecutor prepare(String sql) throws ErrorException {
    IQueryExecutor queryExecutor;
    // The setting is read on each prepare, so a change to it affects only texts prepared
    // afterwards.
    if (m_connection.getSettings().m_useNativeQuery) {
      HiveJDBCNativeQueryExecutor nativeExecutor = new HiveJDBCNativeQueryExecutor(m_connection.getConnectionLog(),
          m_connection.getHiveClient(), m_statement, m_connection, true, m_context);
      // The text is stored without checks; the executor splits it into statements only when it
      // executes.
      nativeExecutor.m_nativeQuery = sql;
      queryExecutor = nativeExecutor;
    } else {
      queryExecutor = super.prepare(sql);
    }
    // Both paths register here, replacing any earlier executor, so cancel always targets the most
    // recently prepared text.
    m_statement.setQueryExecutor(queryExecutor);
    return queryExecutor;
  }

  @Override
  protected SqlQueryExecutor createQueryExecutor(AEStatements statements) throws ErrorException {
    return new HiveJDBCDSIExtQueryExecutor(statements, m_context, m_connection.getConnectionLog(), m_connection.getSettings(),
        m_connection.getHiveClient(), m_statement, m_connection, false, m_connection.getRequestMap());
  }

  /**
   * Gives the tables through {@link HiveJDBCTablesMetadataSource}: a schema without wildcards is a
   * literal restriction (a catalog one with CatalogSchemaSwitch, where schemas are catalogs), and
   * the rows are filtered by the table name pattern and the types.
   */
  @Override
  public IResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws ErrorException {
    HiveJDBCSettings settings = m_connection.getSettings();
    // With CatalogSchemaSwitch the catalog argument is used as the schema, and schemaPattern is
    // ignored.
    String schema = settings.m_switchCatalogSchema ? catalog : schemaPattern;
    Map<MetadataSourceColumnTag, String> literalRestrictions = new EnumMap<>(MetadataSourceColumnTag.class);
    // For example, "sales" becomes a literal restriction, while "sal%" and null give none; an
    // escaped "sa\_les" is stored with its backslash, which initTables unescapes.
    if (null != schema && !HiveJDBCFilter.hasWildCards(schema)) {
      literalRestrictions.put(settings.m_switchCatalogSchema ? MetadataSourceColumnTag.CATALOG_NAME
          : MetadataSourceColumnTag.SCHEMA_NAME, schema);
    }
    // The same table filter goes to the result set, so rows are filtered by table name even after
    // a pushdown fetch.
    HiveJDBCFilter tableFilter = new HiveJDBCFilter(MetadataSourceColumnTag.TABLE_NAME, tableNamePattern);
    // This filter is always tagged SCHEMA_NAME, even with the switch on; it is used only by the
    // fetch that filters every schema, and a null schema matches all of them.
    ArrayList<IFilter> filters = new ArrayList<>(Arrays.asList(
        new HiveJDBCFilter(MetadataSourceColumnTag.SCHEMA_NAME, schema), tableFilter));
    // The restriction patterns are given in a fixed order, schema then table pattern, for the
    // pushdown getTables call.
    HiveJDBCTablesMetadataSource source = new HiveJDBCTablesMetadataSource(m_connection.getConnectionLog(),
        literalRestrictions, new ArrayList<>(Arrays.asList(schema, tableNamePattern)), filters,
        m_connection.getHiveClient(), settings);
    // A null types array is passed on as null rather than as an empty list.
    return new MetadataSourceResultSet(source, tableFilter, null == types ? null : Arrays.asList(types));
  }
}
