package com.amazon.hiveserver2.hivecommon.dataengine.metadata;

import com.amazon.hiveserver2.dsi.dataengine.filters.IFilter;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.hiveserver2.dsi.dataengine.utilities.DSITypeUtilities;
import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.dataengine.filters.HiveJDBCFilter;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves table metadata rows that are fetched once, in the constructor, and walked with
 * m_currentIndex as the cursor. No further server calls are made when rows are read.
 */
public class HiveJDBCTablesMetadataSource implements IMetadataSource
{

    /**
     * The HiveClient to be used, either Thrift or Service.
     */
    private final IHiveClient m_hiveClient;

    /**
     * The index of the current table record being processed
     */
    private int m_currentIndex;

    /**
     * The logger to use for logging. 
     */
    private ILogger m_logger;

    /**
     * The fetched table metadata left to return
     */
    private ArrayList<HiveCommonTablesMetadataSourceRow> m_tables;
    
    /**
     * true, if fetching of rows has started
     */
    private boolean m_hasStartedFetch;
    /**
     * These four fields are read only by initTables(). They are kept so that the fetch can pick
     * its path.
     */
    Map<MetadataSourceColumnTag , String> m_literalRestrictions;
    ArrayList<String> m_restrictionPatterns;
    ArrayList<IFilter> m_filters;
    HiveJDBCSettings m_settings;
    
    /**
     * Construct a HiveJDBCTablesMetadataSource.
     * @param logger The logger to use for logging.
     * @param hiveClient the HiveClient to use.
     * @throws ErrorException
     */
    public HiveJDBCTablesMetadataSource( ILogger logger, Map<MetadataSourceColumnTag , String> literalRestrictions,
                                                      ArrayList<String> restrictionPatterns,
                                                      ArrayList<IFilter> filters, IHiveClient hiveClient,
                                                      HiveJDBCSettings settings) throws ErrorException
    {
        LogUtilities.logFunctionEntrance( logger, logger );
        
        m_hasStartedFetch = false;
        m_tables = null;
        // -1 places the cursor before the first row. The first successful moveToNextRow() moves it
        // to 0.
        m_currentIndex = -1;
        m_logger = logger;
        m_hiveClient = hiveClient;
        m_literalRestrictions = literalRestrictions;
        m_restrictionPatterns = restrictionPatterns;
        m_filters = filters;
        m_settings = settings;

        // The fetch runs here, so a metadata failure is thrown from the constructor rather than on
        // the first read.
        initTables();
    }

    /* (Non Javadoc)
     * @see com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource#close() 
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance( m_logger );
        try
        {
            // close() declares no checked exception, so an ErrorException from closeCursor() is
            // dropped here.
            closeCursor();
        }
        catch ( ErrorException e )
        {
        }
    }

    /* (Non Javadoc)
     * @see com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource#closeCursor() 
     */
    @Override
    public void closeCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );
        // Only the started flag is reset. m_currentIndex keeps its position.
        m_hasStartedFetch = false;
    }

    /* (Non Javadoc)
     * @see com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource#getMetadata(com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag, long, long, com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper) 
     */
    @Override
    public boolean getMetadata( MetadataSourceColumnTag tag, long offset,
                                long length, DataWrapper wrapper ) throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger, tag, offset, length );
        // Every row-based case reads m_tables at m_currentIndex. That is valid only after
        // moveToNextRow() has returned true; at -1 the list access throws.
        switch ( tag )
        {
            // With switch restrict on, the schema name is reported as the catalog and SCHEMA_NAME
            // gives no value. Otherwise the catalog is the first entry from getCatalogs().
            case CATALOG_NAME:
                if( m_hiveClient.isSwitchRestrict() )
                    return DSITypeUtilities.outputVarCharStringData( m_tables.get( m_currentIndex ).getSchemaName(), wrapper, offset, length );
                else
                    return DSITypeUtilities.outputVarCharStringData( m_hiveClient.getCatalogs().get(0), wrapper, offset, length );
            case SCHEMA_NAME:
                if( m_hiveClient.isSwitchRestrict() )
                    return false;
                else
                    return DSITypeUtilities.outputVarCharStringData( m_tables.get( m_currentIndex ).getSchemaName(), wrapper, offset, length );
            case TABLE_NAME:
                return DSITypeUtilities.outputVarCharStringData( m_tables.get( m_currentIndex ).getTableName(), wrapper, offset, length );
            case TABLE_TYPE:
                return DSITypeUtilities.outputVarCharStringData( m_tables.get( m_currentIndex ).getTableType(), wrapper, offset, length );
            case REMARKS:
                return DSITypeUtilities.outputVarCharStringData( m_tables.get( m_currentIndex ).getComments(), wrapper, offset, length );

            // Only the five tags above are served. Any other tag raises METADATA_COLUMN_NOT_FOUND.
            default:
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                        new String [] { tag.toString() } );
        }
    }

    /* (Non Javadoc)
     * @see com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource#hasMoreRows() 
     */
    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );

        // This is true only until the first row is reached, whatever the row count. The real end
        // of data is signalled by moveToNextRow() returning false.
        return !m_hasStartedFetch;
    }

    /**
     * Calls IHiveClient.getTables() and stores the Table metadata.
     * @throws ErrorException
     */
    private void initTables() throws ErrorException
    {
        // Tries the pushdown API first, when enabled. A null result, or pushdown being disabled,
        // falls back to a literal schema restriction. With no literal, it falls back to filtering
        // every schema by name.
        try
        {
            // Check if we should use the metadata API for filters
            if( m_settings.m_pushdownCatalogFunctionFilters )
                m_tables = m_hiveClient.getTables( m_literalRestrictions, m_restrictionPatterns);
            // Check if the metadata API call succeeded
            if( null == m_tables )
            {
                // Get our restricted schema name depending on if the switch is restricted or not
                // The restriction is looked up under CATALOG_NAME or SCHEMA_NAME to match how
                // getMetadata reports the schema. Wildcards are unescaped so that getTables()
                // receives the literal name.
                String schemaRestriction = MetadataUtils.UnescapeWildCards( MetadataUtils.GetRestriction(
                        m_literalRestrictions, (m_hiveClient.isSwitchRestrict()? MetadataSourceColumnTag.CATALOG_NAME : MetadataSourceColumnTag.SCHEMA_NAME) ) );
                // Check if we've gotten our restricted schema
                if( null == schemaRestriction )
                {
                    // Get our tables by filtering the schema names
                    HiveJDBCFilter tableNameFilter = null;
                    // Only the first SCHEMA_NAME filter is used. Later ones are ignored; with none,
                    // every schema is taken.
                    Iterator<IFilter> it = m_filters.iterator();
                    IFilter filter;
                    // Iterate for our schema name filter
                    while( it.hasNext() )
                    {
                        filter = it.next();
                        if( filter.getColumnTag() == MetadataSourceColumnTag.SCHEMA_NAME )
                        {
                            tableNameFilter = new HiveJDBCFilter( filter );
                            break;
                        }
                    }
                    // One getTables() call is made per matching schema. Rows keep the order of
                    // getSchemas().
                    ArrayList<String> schemas = m_hiveClient.getSchemas();
                    ArrayList<HiveCommonTablesMetadataSourceRow> filteredTables = new ArrayList<HiveCommonTablesMetadataSourceRow>();
                    // Get all the tables of the schemas that match the wild card
                    Iterator<String> schemasIT = schemas.iterator();
                    String schemaName;
                    while( schemasIT.hasNext() )
                    {
                        schemaName = schemasIT.next();
                        if( null == tableNameFilter || tableNameFilter.filter( schemaName ) )
                        {
                            filteredTables.addAll( m_hiveClient.getTables( schemaName ) );
                        }
                    }
                    m_tables = filteredTables;
                }
                else
                {
                    m_tables = m_hiveClient.getTables( schemaRestriction );
                }
            }
        }
        catch ( Exception e )
        {
            // Communication link failures pass through unchanged. The cast means this check must
            // hold only for an ErrorException.
            if( MetadataUtils.checkForCommunicationLinkFailure( e ) )
            {
                throw (ErrorException) e;
            }
            else
            {
                // Every other failure is wrapped as HIVE_METADATA_TABLE_ERR, with the original
                // kept as the cause.
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.HIVE_METADATA_TABLE_ERR.name(),
                        "Metadata Initialization Error" );
                ex.initCause( e );
                throw ex;
            }
        }
    }

    /* (Non Javadoc)
     * @see com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource#moveToNextRow() 
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance( m_logger );
        // With 3 rows the index goes -1, 0, 1, 2, and the fourth call returns false. An empty list
        // gives size() - 1 = -1, so the first call already returns false.
        if ( m_currentIndex < m_tables.size() - 1 )
        {
            m_currentIndex++;
            if ( !m_hasStartedFetch )
            {
                m_hasStartedFetch = true;
            }
            return true;
        }
        return false;
    }

}
