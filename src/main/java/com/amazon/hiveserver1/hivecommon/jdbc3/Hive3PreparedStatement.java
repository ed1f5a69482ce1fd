/*
 * Prepared statement that passes cancellation on to the wrapped HiveJDBCStatement. For
 * asynchronously executed Hive queries it returns a Hive3ForwardResultSet.
 */
package com.amazon.hiveserver1.hivecommon.jdbc3;

import com.amazon.hiveserver1.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver1.hivecommon.dataengine.HiveJDBCResultSet;
import com.amazon.hiveserver1.jdbc.common.SConnection;
import com.amazon.hiveserver1.jdbc.jdbc3.S3PreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Hive3PreparedStatement extends S3PreparedStatement {

	public Hive3PreparedStatement(String sql, HiveJDBCStatement a_statement,
			SConnection a_connection, int a_resultSetType)
			throws SQLException {
	
		super(sql, a_statement, a_connection, a_resultSetType);
	}
	@Override
	  public void cancel() throws SQLException
	  {
	    super.cancel();
	    // After the superclass cancel, the Hive statement is cancelled under m_cancelLock, and
	    // only while a cancelable call is in progress.
	    synchronized (m_cancelLock)
	    {
    		if (m_statement instanceof HiveJDBCStatement && m_isInCancelableFunction) {
    			((HiveJDBCStatement)m_statement).cancel();
    		}
	    }
	  }
	
	  /**
	   * A non-Hive statement always reports synchronous execution.
	   */
	  public boolean getAsyncExecution() {
			if (m_statement instanceof HiveJDBCStatement) {
				return ((HiveJDBCStatement)m_statement).getAsyncExecution();
		   } else
				return false;
				
	  }

	  @Override
	    protected ResultSet createResultSet(ExecutionResult result) throws SQLException {
	        ResultSet rs = null;
			// Async Hive results get the forward-only result set, carrying this statement's fetch
			// size; every other result uses the superclass's result set.
			if (getAsyncExecution() && result.getResult() instanceof HiveJDBCResultSet) {
				rs = new Hive3ForwardResultSet(this, (HiveJDBCResultSet) result.getResult(), m_logger);
				rs.setFetchSize(getFetchSize());
			} else {
				rs = super.createResultSet(result);
			}
			return rs;
	    }

}
