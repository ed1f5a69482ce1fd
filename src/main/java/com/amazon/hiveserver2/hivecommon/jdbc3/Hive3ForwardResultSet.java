package com.amazon.hiveserver2.hivecommon.jdbc3;

import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver2.hivecommon.dataengine.HiveJDBCResultSet;
import com.amazon.hiveserver2.jdbc.common.SStatement;
import com.amazon.hiveserver2.jdbc.jdbc3.S3ForwardResultSet;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 *  Implementation of the S3ForwardResultSet class for the Interactive Driver
 */
public class Hive3ForwardResultSet extends S3ForwardResultSet {
	//stores the current status of the column map
    private boolean m_columnMapInitialized = false;
    /**
     * This is the execution context of the wrapped HiveJDBCResultSet. Its m_isExecutionComplete
     * flag decides whether columns still have to be polled from the server.
     */
    private HiveExecutionContext m_context = null;
    /**
     * Create an instance of Hive3ForwardResultSet
     * @param statement The statement that opened this result set.
     * @param resultSet The underlying result set.
     * @throws SQLException If invalid arguments are passed to the
     * superclass constructor.
     */
   
    public Hive3ForwardResultSet( SStatement statement,
                                        HiveJDBCResultSet resultSet,
                                        ILogger logger ) throws SQLException {
        
        super(statement, resultSet, logger);
        // This must follow super(), which stores the wrapped result set in m_resultSet.
        m_context = ((HiveJDBCResultSet)m_resultSet).getContext();       
    }
    

    
    /**
     * Map the given column name to a column index.
     *
     * @param columnName The name of the column for which the column
     * index is needed.
     *
     * @return The first matching column index for the given column name.
     *
     * @throws SQLException If an error occurs.
     */
    @Override
    public int findColumn( String columnName) throws SQLException {
        // findColumn applies the same row-position check as getData before resolving the name.
        checkIfValidRowNumber();
        // Call the base implementation to do the work
        return super.findColumn(columnName);
    }

    /**
     * Attempts to move the cursor to the next row in this result
     *
     * @return <code>true</code> if success; <code>false</code> if
     * there are no remaining rows in this result set.
     *
     * @throws SQLException If an error occurs.
     */
    @Override
    public boolean next() throws SQLException {
        
        //   make a poll call and take the reference of columns from
        //   the status object only if the query is not in finished state
        if(!m_context.m_isExecutionComplete){
            try{
            	// The status poll runs on every next() until execution completes, so each row is
            	// read against the latest column set.
            	pollAndInitializeColumns();
            }catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e,
                        m_warningListener, m_logger );
            }
        }
        
        //
        //   intialize the column name map if it isn't already initialized 
        //   and the execution is finished. If the query execution is still not finished 
        //   hold on initializing the column name map until it finishes, current method will
        //   handle both the cases. 
        //
        if(!m_columnMapInitialized){
            initializeColumnNameMap();
            // the column map is initialized now only if execution has finished.
            m_columnMapInitialized = m_context.m_isExecutionComplete;
        }
        // The base cursor is advanced only after any polling, so it sees the updated columns.
        return super.next();
    }
    
    /**
     * Get the metadata for this result set.
     *
     * @return The metadata for this result set.
     *
     * @throws SQLException If an error occurs.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException 
    {	
        //   total columns will be 0 if the query is still not complete,
        //   calling status API to get the result columns
        
        if(!m_context.m_isExecutionComplete){
            try{
                pollAndInitializeColumns();
            }catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e,
                        m_warningListener, m_logger );
            }
        }
       return super.getMetaData();

    }

    @Override
    protected DataWrapper getData( int columnIndex, long dataOffset )
	    throws SQLException
	{
	    // Check if the row position is before the first row or beyond the end
	    checkIfValidRowNumber();
	    // Call the base implementation to do the work
	    return super.getData(columnIndex, dataOffset);
	}
	
    /**
     * The column name map is built only once execution is complete. Before that this call does
     * nothing.
     */
    @Override
	protected void initializeColumnNameMap() throws SQLException
    {
    	if(m_context.m_isExecutionComplete){
    		super.initializeColumnNameMap();
    	}		
	}
    
    /**
     * The select columns are refreshed on the wrapped result set first, because
     * initializeResultSetColumns() reads them. ErrorException is left for callers to convert into
     * SQLException.
     */
    protected void pollAndInitializeColumns() throws ErrorException{
    	((HiveJDBCResultSet)m_resultSet).updateSelectColumns();
    	initializeResultSetColumns();
    }
}
