/*
 * Holds one table's schema, name, type and comments, fixed at construction.
 * HiveJDBCTablesMetadataSource collects these rows from IHiveClient.getTables and reads them
 * through the getters to answer the metadata columns.
 */
package com.amazon.hiveserver2.hivecommon.dataengine.metadata;

/**
 * A table as the server describes it.
 */
public class HiveCommonTablesMetadataSourceRow {
  private final String m_schemaName;
  private final String m_tableName;
  private final String m_tableType;
  private final String m_comments;

  public HiveCommonTablesMetadataSourceRow(String schemaName, String tableName, String tableType, String comments) {
    m_schemaName = schemaName;
    m_tableName = tableName;
    m_tableType = tableType;
    m_comments = comments;
  }

  public String getSchemaName() {
    return m_schemaName;
  }

  public String getTableName() {
    return m_tableName;
  }

  public String getTableType() {
    return m_tableType;
  }

  public String getComments() {
    return m_comments;
  }
}
