package com.amazon.hiveserver2.hivecommon.jdbc3;

import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver2.hivecommon.dataengine.HiveJDBCResultSet;
import com.amazon.hiveserver2.jdbc.common.SConnection;
import com.amazon.hiveserver2.jdbc.jdbc3.S3PreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of the {@link S3PreparedStatement} class for interactive driver.
 */
public class Hive3PreparedStatement extends S3PreparedStatement {

    /**
     * Construct a Hive3PreparedStatement object.
     * 
     * @param statement The statement to execute.
     * @param connection The Connection that created this PreparedStatement.
     * @param resultSetType The type of the result set used in this connection.
     * 
     * @throws SQLException
     */
    public Hive3PreparedStatement(
            String statement, HiveJDBCStatement backingStatement, SConnection connection, int resultSetType) throws SQLException {
        super(statement, backingStatement, connection, resultSetType);
    }

    // ---------------------- Overriden Implementations --------------

    @Override
    public void cancel() throws SQLException {
        // The base cancel runs first. The backend is then asked to cancel only while the statement
        // is inside a cancelable call, under m_cancelLock so that the check and the cancel cannot
        // interleave with entering or leaving that call.
        super.cancel();

        // Cancel may be waiting on query execution in which case request cancellation from the backend
        synchronized(m_cancelLock) {
            if (m_statement instanceof HiveJDBCStatement)
            {
                if(m_isInCancelableFunction) {
                    ((HiveJDBCStatement)m_statement).cancel();
                }
            }
        }
    }
    
    /**
     * Get the async execution property
     * @return the async execution property
     */
    public boolean getAsyncExecution() {
        // A statement other than HiveJDBCStatement is always treated as synchronous.
        if(m_statement instanceof HiveJDBCStatement)
            return ((HiveJDBCStatement)m_statement).getAsyncExecution();
        return false;
    }

    @Override
    protected ResultSet createResultSet(ExecutionResult executionResult) throws SQLException {
        ResultSet result = null;

        // The polling result set is used only for async execution that returns a
        // HiveJDBCResultSet, since it needs that result's execution context. Every other case gets
        // the base result set.
        if (getAsyncExecution() && 
              executionResult.getResult() instanceof HiveJDBCResultSet) {   
            // Initialize result set with the result object
            result = new Hive3ForwardResultSet(
                    this, (HiveJDBCResultSet)executionResult.getResult(), m_logger);

            // Pass in the fetch size
            result.setFetchSize(this.getFetchSize());
        } else {
            result = super.createResultSet(executionResult);
        }

        return result;
    }

}
