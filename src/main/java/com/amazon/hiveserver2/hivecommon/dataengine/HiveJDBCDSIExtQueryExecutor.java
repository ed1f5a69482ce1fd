package com.amazon.hiveserver2.hivecommon.dataengine;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.hiveserver2.dsi.exceptions.BadDefaultParamException;
import com.amazon.hiveserver2.dsi.exceptions.ExecutingException;
import com.amazon.hiveserver2.dsi.exceptions.OperationCanceledException;
import com.amazon.hiveserver2.dsi.exceptions.ParsingException;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.HS2Client;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.core.CoreUtils;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver2.jdbc.utils.ParseQueryUtils;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlQueryExecutor;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class inherits from DSI External {@link SqlQueryExecutor}. It translates the statement tree into Hive queries
 * and executes them through a {@link HiveJDBCNativeQueryExecutor}.
 *
 */
public class HiveJDBCDSIExtQueryExecutor extends SqlQueryExecutor
{
    private static final String EXPR_COL_NAME = "EXPR_";
    /**
     * Parameter metadata cached from the base executor. The cached metadata is passed to the native query executor
     */
    ArrayList<ParameterMetadata> m_cachedParameterMetadata = new ArrayList<ParameterMetadata> ();
    private IHiveClient m_client;
    private HiveJDBCCommonConnection m_connection;
    /**
     * Control when the cancellation is requested, the statement is not started yet
     */
    private AtomicBoolean m_delayedCancelFlag = new AtomicBoolean(false);

    private boolean m_isDirectExecuteQuery;
    /**
     * m_nativeQueryExecutor executes the HIVE queries and returns the metaData and/or resultSet
     */
    private HiveJDBCNativeQueryExecutor m_nativeQueryExecutor = null;
    /**
     * m_requestMap is used to cancel the query
     */
    private ConnSettingRequestMap m_requestMap;
    /**
     * The m_statement is passed to and used in m_nativeQueryExecutor
     */
    private HiveJDBCStatement m_statement;
    /**
     * Driver settings used for translation and result column handling
     */
    protected HiveJDBCSettings m_settings;

    /**
     * Constructs a DSI engine query executor.
     *
     * @param queryTree A queryTree that represents a SQL statement and can be translated into a Hive query.
     * @param context A context that describes information needed by the query executor.
     * @param log A logger to output logging messages.
     * @param requestMap it's used to do canceling
     * @throws ErrorException
     */
    public HiveJDBCDSIExtQueryExecutor(AEStatements queryTree, SqlDataEngineContext context, ILogger log,
        HiveJDBCSettings settings, IHiveClient hiveClient, HiveJDBCStatement statement,
        HiveJDBCCommonConnection connection, boolean isDirectExecuteQuery, ConnSettingRequestMap requestMap) throws ErrorException
    {
        super(queryTree, context, log);
        LogUtilities.logFunctionEntrance(log, queryTree, context, log, settings, hiveClient, "...");
        m_aeStatements = queryTree;
        m_client = hiveClient;
        m_statement = statement;
        m_connection = connection;
        m_settings = settings;
        m_isDirectExecuteQuery = isDirectExecuteQuery;
        m_requestMap = requestMap;
    }

    /**
     * Cancel the query execution if the m_nativeQueryExecutor has been created. If no m_nativeQueryExecutor has been created
     * then raise flag and cancel when creating the m_nativeQueryExecutor
     *
     * @throws ErrorException
     */
    @Override
    public void cancelExecute() throws ErrorException
    {
        //start a new connection
        HiveJDBCCommonConnection conn =
            (HiveJDBCCommonConnection)DSIDriverSingleton.getInstance().createEnvironment().createConnection();
        conn.registerWarningListener(m_client.getWarningListener());

        try 
        {
            // Cancellation is sent over a separate connection opened from the same request map,
            // which is closed again at the end of this method.
            conn.connect(m_requestMap);
        }
        catch (Exception e)
        {
            // A failure to open the cancel connection is reported with the cause attached and a
            // note that manual cancellation might be required.
            ErrorException errorException = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_EXE_CANCELLATION_ERR.name(), "Manual cancellation might be required");            
            errorException.initCause(e);
            throw errorException;
        }
        HS2Client hClientWithQueryID = (HS2Client)conn.getHiveClient();

        try
        {
            // The executor is created under the same lock in execute(), so a cancel that finds
            // none there is always handed on.
            synchronized (m_delayedCancelFlag)
            {
                if(null != m_nativeQueryExecutor)
                {
                    if (null != m_nativeQueryExecutor.getExeContext())
                    {
                        // The canceled flag is set on the context before the server call, so the flag is
                        // already set when the cancel request reaches the server.
                        m_nativeQueryExecutor.getExeContext().m_isCanceled.set(true);
                        hClientWithQueryID.cancelOperation(m_nativeQueryExecutor.getExeContext());
                    }
                    else
                    {
                        // The executor exists but has no execution context yet, so there is no server
                        // operation to cancel; the cancel is recorded on the executor instead.
                        m_nativeQueryExecutor.setCancellationMissed();
                    }
                } 
                else
                {
                    // execution has not started yet, cancel once the native executor is created
                    m_delayedCancelFlag.set(true);
                }
            }
        }
        finally
        {
            // clean up our newly created connection
            hClientWithQueryID.disconnect();
            conn.close();
        }

    }

    /**
     * Close the native query executor, if one has been created
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_log);

        if(null != m_nativeQueryExecutor)
        {

            m_nativeQueryExecutor.close();
        }
    }

    /**
     * Execute query by creating m_nativeQueryExecutor and translated queries are used to communicates with HIVE
     *
     * @param warningListener it's used to add warning
     * @throws BadDefaultParamException on bad parameter as input
     * @throws ParsingException on translation time error
     * @throws ExecutingException on executing query failure
     * @throws OperationCanceledException upon cancellation
     * @throws ErrorException on unknown failure
     */

    @Override
    public void execute(ExecutionContexts context, IWarningListener warningListener) throws BadDefaultParamException,
        ParsingException, ExecutingException, OperationCanceledException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, context, warningListener);
        try
        {
            //create HiveJDBCNativeQueryExecutor executor to communicate with Hive.
            synchronized (m_delayedCancelFlag)
            {
                if (null == m_nativeQueryExecutor)
                {
                    m_nativeQueryExecutor =
                        new HiveJDBCNativeQueryExecutor(m_log, m_client, m_statement, m_connection, m_isDirectExecuteQuery, getContext());
 
                    // If delayedCancelFlag has been set,  m_nativeQueryExecutor should be notified
                    if (m_delayedCancelFlag.get())
                    {
                        // A cancel that arrived before the native executor existed is handed to it
                        // here, and the flag is cleared so that it is applied only once.
                        m_nativeQueryExecutor.setCancellationMissed();
                        m_delayedCancelFlag.set(false);
                    }
                }
            }

            IQueryTranslator queryTranslator = ((HiveJDBCCommonDriver)DSIDriverSingleton.getInstance()).getQueryTranslator();
            //queryTranslator.translate will modify selectColumns in queryTranslator, use different selectColumns for handle rename
            ArrayList<ColumnMetadata> columnNames = new ArrayList<ColumnMetadata>();
            //queryTranslator.translate generates a query based on AEStatements, context, aeConverter,
            //PlatformVersion, ServerVersion and mSettings(properties of a driver passed by users)...
            String translatedQuery = queryTranslator.translate(m_aeStatements, context, this, 
                                                               m_connection.getSettings().m_platformVersionUtils,
                                                               m_connection.getSettings().m_serverVersion,
                                                               m_settings);

            //split the query into multi sub queries if the input query has multiple sub statements separated
            //with ';'.
            try
            {
                // Sub-queries run in order on the same native executor; an exception from one
                // stops the ones after it.
                String[] queries = ParseQueryUtils.splitQueries(translatedQuery);
                for(String query : queries)
                {
                    m_nativeQueryExecutor.executeQuery(query);
                }
            }
            catch(com.amazon.hiveserver2.jdbc.utils.ParsingException e)
            {
                // A split failure is reported as a query execution error, with the parser's
                // message and cause attached.
                ErrorException errorException = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), e.getMessage());           
                errorException.initCause(e);
                throw errorException; 
            }

            //handle rename column(restore generated EXPR_num names) and lowercase 
            ArrayList<IColumn> selectColumns = queryTranslator.getSelectColumns();
            if (null != selectColumns)
            {
                for (IColumn column : selectColumns)
                {          
                    columnNames.add(ColumnMetadata.copyOf(column));
                }
            }

            // When the translator reports no select columns, or null, the results are left exactly
            // as the native executor produced them.
            if (columnNames.size() > 0)
            {
                ExecutionResults engineResults = m_nativeQueryExecutor.getResults();
                // Only the first entry in the results list is adjusted; results from any later
                // sub-queries keep the names the native executor gave them.
                ExecutionResult execResult = engineResults.getResults().get(0);
                if (execResult.getResult() instanceof HiveJDBCResultSet)
                {
                    //If automatic column rename is off and the columnName matches the pattern "EXPR_num",
                    //set metadata columnName to the name from the result set
                    for (int i = 0; i < columnNames.size(); i++)
                    {
                        ColumnMetadata currentColumnNameMetadata = columnNames.get(i);
                        // A name is restored only when automatic rename is off, the name starts
                        // with EXPR_ in any case and the rest is all digits: "expr_12" qualifies,
                        // while "EXPR_1a" and a bare "EXPR_" do not, since the empty remainder
                        // fails the pattern.
                        if (!m_settings.m_automaticColumnRename && currentColumnNameMetadata.getName().toUpperCase().startsWith(EXPR_COL_NAME)&& currentColumnNameMetadata.getName().substring(EXPR_COL_NAME.length()).matches("^\\d+$"))
                        {
                            // The restored name is taken from the result set column at the same
                            // position i, so this relies on the translator's select columns and
                            // the result set's columns lining up one to one.
                            String cachedColumnName = ((HiveJDBCResultSet)engineResults.getResults().get(0).getResult()).getSelectColumns().get(i).getName();
                            currentColumnNameMetadata.setName(cachedColumnName);
                            currentColumnNameMetadata.setLabel(cachedColumnName);
                        }
                        // Lowercasing runs after the restore step so that a name restored from the
                        // result set is lowercased as well.
                        if (m_settings.m_lowercaseColumnNameAliase)
                        {
                            String cacheColumnName = currentColumnNameMetadata.getName().toLowerCase();
                            currentColumnNameMetadata.setName(cacheColumnName);
                            currentColumnNameMetadata.setLabel(cacheColumnName);
                        }
                    }

                    // make cached instance(columnName) change to visible for metadataResultSet
                    ((HiveJDBCResultSet)engineResults.getResults().get(0).getResult()).setSelectColumns(columnNames);    
                }
            }
        }
        catch(OperationCanceledException e)
        {
            // Only on cancellation is the native executor discarded, so the next execute builds a
            // fresh one; any other exception leaves it in place.
            m_nativeQueryExecutor.close();
            m_nativeQueryExecutor = null;
            throw e;
        }
        finally
        {
            // Pushed parameter data is cleared on success and on every exception alike.
            super.clearPushedParamData();
        }
    }

    /**
     * Get metadata for each parameter 
     * @throws ErrorException 
     */
    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (null != m_nativeQueryExecutor)
        {
            // The cached metadata is still empty if this method was never called before execute.
            m_nativeQueryExecutor.setParameterMetadataForPrepareStatement(m_cachedParameterMetadata);
            return m_nativeQueryExecutor.getMetadataForParameters();
        }
        // Before any execution, metadata comes from the base executor and is cached so it can
        // later be passed on to the native executor.
        m_cachedParameterMetadata = super.getMetadataForParameters();
        return m_cachedParameterMetadata;
    }

    /**
     * Get the id of the server operation of the current or last query, null before any
     */
    public String getYarnATSGuid()
    {
        return null == m_nativeQueryExecutor ? null : m_nativeQueryExecutor.getYarnATSGuid();
    }

    /**
     * Get the execution results
     */
    @Override
    public ExecutionResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        if(null != m_nativeQueryExecutor )
        {
            return m_nativeQueryExecutor.getResults();
        }
        else
        {
            // Lowercasing and complex column removal apply only to results from the base executor;
            // results from the native executor are returned unchanged.
            ExecutionResults results = super.getResults();
            CoreUtils.modifyColumnNameToLowerCase(results);
            /*
             * make sure server version supports nested data type as column 
             * type or not, i.e. pass version check first then check for shim
             */
            if (m_settings.m_platformVersionUtils.supportsNestedDataTypes(m_settings.m_serverVersion)
                    && !m_settings.m_platformVersionUtils.supportsComplexTypesInResults()) 
            {
                // Complex columns are removed only when the server version supports nested types
                // but complex types are not supported in results.
                CoreUtils.removeComplexColumns(results);
            }
            return results;
        }
    }
}
