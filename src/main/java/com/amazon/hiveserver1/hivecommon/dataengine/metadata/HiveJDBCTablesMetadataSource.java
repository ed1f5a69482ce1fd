/*
 * Serves table metadata rows to the data engine through the metadata cursor protocol. The
 * constructor stores the restrictions, filters and settings, then loads the whole table list into
 * m_tables through the Hive client, so every remote call happens before the first row is read.
 * moveToNextRow advances m_currentIndex over that list, and getMetadata reads the columns of the
 * row at that index. The catalog and schema columns are mapped differently depending on the
 * client's isSwitchRestrict flag. hasMoreRows reports true until the first successful move, and
 * closeCursor resets only that flag.
 */
package com.amazon.hiveserver1.hivecommon.dataengine.metadata;

import com.amazon.hiveserver1.dsi.dataengine.filters.IFilter;
import com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.hiveserver1.dsi.dataengine.utilities.DSITypeUtilities;
import com.amazon.hiveserver1.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver1.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver1.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver1.hivecommon.api.IHiveClient;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver1.hivecommon.dataengine.filters.HiveJDBCFilter;
import com.amazon.hiveserver1.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver1.support.ILogger;
import com.amazon.hiveserver1.support.LogUtilities;
import com.amazon.hiveserver1.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/* Fetches table metadata for the DataEngine */
@SuppressWarnings("unused")
public class HiveJDBCTablesMetadataSource implements IMetadataSource {
  private ILogger m_logger;
  private boolean m_hasStartedFetch = false;
  /**
   * Starts before the first row, so getMetadata needs at least one successful moveToNextRow before
   * it is called.
   */
  private int m_currentIndex = -1;
  private final IHiveClient m_hiveClient;
  /**
   * Filled by initTables during construction and not reloaded afterwards.
   */
  private ArrayList<HiveCommonTablesMetadataSourceRow> m_tables = null;
  Map<MetadataSourceColumnTag, String> m_literalRestrictions;
  ArrayList<String> m_restrictionPatterns;
  ArrayList<IFilter> m_filters;
  HiveJDBCSettings m_settings;

  public HiveJDBCTablesMetadataSource(
      ILogger a_logger,
      Map<MetadataSourceColumnTag, String> a_literalRestrictions,
      ArrayList<String> a_restrictionPatterns,
      ArrayList<IFilter> a_filters,
      IHiveClient a_hiveClient,
      HiveJDBCSettings a_settings)
      throws ErrorException {
    LogUtilities.logFunctionEntrance(a_logger, a_logger);
    this.m_logger = a_logger;
    m_hiveClient = a_hiveClient;
    m_literalRestrictions = a_literalRestrictions;
    m_restrictionPatterns = a_restrictionPatterns;
    m_filters = a_filters;
    m_settings = a_settings;

    // Because loading is eager, construction fails with an ErrorException when the Hive client
    // cannot list the tables.
    initTables();
  }
  /* @see com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource#close() */
  @Override
  public void close() {
    LogUtilities.logFunctionEntrance(m_logger);
    try {
      // close swallows any ErrorException from closeCursor, so closing never throws.
      closeCursor();
    } catch (ErrorException e) {
      // Ignored
    }
  }

  /* @see com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource#closeCursor() */
  @Override
  public void closeCursor() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    // m_currentIndex is not reset here, so a later moveToNextRow continues from the current
    // position rather than from the first row.
    m_hasStartedFetch = false;
  }

  /* @see com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource#getMetadata(com.amazon.hiveserver1.dsi.dataengine.utilities.MetadataSourceColumnTag, long, long, com.amazon.hiveserver1.dsi.dataengine.utilities.DataWrapper) */
  @Override
  public boolean getMetadata(MetadataSourceColumnTag a_columnTag, long a_byteOffset, long a_length, DataWrapper a_dataWrapper) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger, a_columnTag, a_byteOffset, a_length);
    switch (a_columnTag) {
      case CATALOG_NAME:
          // With switch-restrict on, the schema name is reported as the catalog; otherwise every
          // row gets the client's first catalog name.
          return m_hiveClient.isSwitchRestrict() 
          ? DSITypeUtilities.outputVarCharStringData(m_tables.get( m_currentIndex ).getSchemaName(), a_dataWrapper, a_byteOffset, a_length) 
          : DSITypeUtilities.outputVarCharStringData(m_hiveClient.getCatalogs().get(0), a_dataWrapper, a_byteOffset, a_length);
      case SCHEMA_NAME:
        // With switch-restrict on, no schema value is written and false is returned, because the
        // schema is already reported under CATALOG_NAME.
        return m_hiveClient.isSwitchRestrict() 
            ? false
            : DSITypeUtilities.outputVarCharStringData(m_tables.get(m_currentIndex).getSchemaName(), a_dataWrapper, a_byteOffset, a_length);
      case TABLE_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_tables.get(m_currentIndex).getTableName(), a_dataWrapper, a_byteOffset, a_length);
      case TABLE_TYPE:
        return DSITypeUtilities.outputVarCharStringData(m_tables.get(m_currentIndex).getTableType(), a_dataWrapper, a_byteOffset, a_length);
      case REMARKS:
        return DSITypeUtilities.outputVarCharStringData(
            m_tables.get(m_currentIndex).getComments(), a_dataWrapper, a_byteOffset, a_length);
    }

    // Reached for any column tag the switch does not handle; the tag's name is passed into the
    // message.
    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {a_columnTag.toString()});
  }

  /* @see com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource#hasMoreRows() */
  @Override
  public boolean hasMoreRows() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    // Row exhaustion is signalled by moveToNextRow returning false, not by this flag.
    return !m_hasStartedFetch;
  }

  private void initTables() throws ErrorException {
    try {
      // When pushdown is enabled, the client receives both the literal restrictions and the
      // patterns; a null answer falls through to the per-schema path below.
      if (m_settings.m_pushdownCatalogFunctionFilters) {
        m_tables = m_hiveClient.getTables(m_literalRestrictions, m_restrictionPatterns);
      }
      if (null != m_tables) {
        return;
      }

      // Get the catalog or schema restriction
      String catalogOrSchemaPattern =
          MetadataUtils.UnescapeWildCards(
              MetadataUtils.GetRestriction(
                  m_literalRestrictions,
                  m_hiveClient.isSwitchRestrict() ? MetadataSourceColumnTag.CATALOG_NAME 
                  : MetadataSourceColumnTag.SCHEMA_NAME));

      // With no literal restriction, every schema is listed and only those passing the first
      // SCHEMA_NAME filter (all of them, with none) have their tables fetched, one call per schema.
      if (null == catalogOrSchemaPattern) {
          // Add filter to remove extra catalog and/or schema names
          HiveJDBCFilter schemaFilter = null;
          // The filter is wrapped in a HiveJDBCFilter so that schema names can be tested locally
          // before any tables are fetched.
          for (IFilter filter : m_filters) {
            if (filter.getColumnTag() == MetadataSourceColumnTag.SCHEMA_NAME) {
              schemaFilter = new HiveJDBCFilter(filter);
              break;
            }
          }

          ArrayList<String> schemas = m_hiveClient.getSchemas();
          ArrayList<HiveCommonTablesMetadataSourceRow> tables =
              new ArrayList<HiveCommonTablesMetadataSourceRow>();
          for (String schema : schemas) {
            if (null == schemaFilter || schemaFilter.filter(schema)) {
              tables.addAll(m_hiveClient.getTables(schema));
            }
          }
  
          m_tables = tables;
        } else {
          // A literal restriction, after its wildcards are unescaped, is sent to the client as a
          // single getTables call.
          m_tables = m_hiveClient.getTables(catalogOrSchemaPattern);
        }
    } catch (Exception e) {
      // Communication link failures are rethrown unchanged as ErrorException; any other failure is
      // wrapped as HIVE_METADATA_TABLE_ERR with the original as its cause.
      if (MetadataUtils.checkForCommunicationLinkFailure(e)) {
        throw (ErrorException) e;
      } else {
        ErrorException err =
            HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.HIVE_METADATA_TABLE_ERR.name(), "Metadata Initialization Error");
        err.initCause(e);
        throw err;
      }
    }
  }

  /* @see com.amazon.hiveserver1.dsi.dataengine.interfaces.IMetadataSource#moveToNextRow() */
  @Override
  public boolean moveToNextRow() {
    LogUtilities.logFunctionEntrance(m_logger);
    
    // Example: with 3 tables the valid indices are 0 to 2, and once m_currentIndex is 2 the test 2
    // >= 2 returns false; with an empty list the test -1 >= -1 fails the first call, so
    // hasMoreRows stays true.
    if (m_currentIndex >= m_tables.size() - 1) {
      return false;
    }

    ++m_currentIndex;

    // The first successful advance turns hasMoreRows false.
    if (!m_hasStartedFetch) {
      m_hasStartedFetch = true;
    }
    return true;
  }
}
