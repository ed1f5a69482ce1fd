/*
 * Forward-only result set for asynchronously executed Hive queries whose columns may not be known
 * when it is created. While the shared HiveExecutionContext reports execution as incomplete, next
 * and getMetaData first ask the HiveJDBCResultSet to refresh its select columns and then rebuild
 * the column list. The column-name map is built only once execution is complete. findColumn and
 * getData check the row position first.
 */
package com.amazon.hiveserver1.hivecommon.jdbc3;

import com.amazon.hiveserver1.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver1.exceptions.ExceptionConverter;
import com.amazon.hiveserver1.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver1.hivecommon.dataengine.HiveJDBCResultSet;
import com.amazon.hiveserver1.jdbc.common.SStatement;
import com.amazon.hiveserver1.jdbc.jdbc3.S3ForwardResultSet;
import com.amazon.hiveserver1.support.ILogger;
import com.amazon.hiveserver1.support.exceptions.ErrorException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class Hive3ForwardResultSet extends S3ForwardResultSet {

	/**
	 * Becomes true only on a next() call during which execution was already complete.
	 */
	private boolean m_columnMapInitialized = false;
	/**
	 * Taken from the wrapped result set; its m_isExecutionComplete flag decides whether to poll.
	 */
	private HiveExecutionContext m_context = null;

	public Hive3ForwardResultSet(SStatement a_statement, HiveJDBCResultSet a_resultSet, ILogger a_logger)
			throws SQLException {
		super(a_statement, a_resultSet, a_logger);

		m_context = ((HiveJDBCResultSet)m_resultSet).getContext();
	}

	@Override
	public int findColumn(String a_columnName) throws SQLException {
		// Validates the current row position before the column lookup.
		checkIfValidRowNumber();
		return super.findColumn(a_columnName);
		
	}
	
	@Override
	public boolean next() throws SQLException {
	    if (!m_context.m_isExecutionComplete) {
			try {
				pollAndInitializeColumns();
			} catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
			}
	      }
	      // Attempted on each next() until the map is built. The override below builds the map only
	      // once execution is complete.
	      if (!m_columnMapInitialized) {
	        initializeColumnNameMap();
	        // Example: while execution is still running, initializeColumnNameMap does nothing and
	        // the flag stays false, so the next call tries again.
	        m_columnMapInitialized = m_context.m_isExecutionComplete;
	      }
	      
		return super.next();
	}
	
	@Override
    public ResultSetMetaData getMetaData() throws SQLException {
		
	    // Polling first means the metadata reflects the columns known so far.
	    if (!m_context.m_isExecutionComplete) {
			try {
				pollAndInitializeColumns();
			} catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
			}
	        }

	    return super.getMetaData();
	}

	@Override
	protected DataWrapper getData(int a_columnIndex, long a_dataOffset) throws SQLException {
		checkIfValidRowNumber();
	    
		return super.getData(a_columnIndex, a_dataOffset);
	}

	@Override
	protected void initializeColumnNameMap() throws SQLException {
		// Until execution completes the name map stays unbuilt, and next() retries it on later
		// calls.
		if (m_context.m_isExecutionComplete) {
			super.initializeColumnNameMap();
		}
	}

	/**
	 * The select columns are refreshed on the HiveJDBCResultSet before the inherited column list
	 * is rebuilt from them.
	 */
	protected void pollAndInitializeColumns() throws ErrorException {
	    ((HiveJDBCResultSet)m_resultSet).updateSelectColumns();

	    initializeResultSetColumns();
	  }

}
