/*
 * Statement that adds an asynchronous query entry point beside the normal executeQuery.
 * executeAsync and executeQuery set the async flag on the wrapped HiveJDBCStatement and then run
 * the same superclass query path. createResultSet reads that flag back to choose between
 * Hive3ForwardResultSet and the default result set. Both query methods are synchronized, so two
 * query calls on this statement cannot interleave between setting the flag and executing. cancel
 * also cancels the Hive statement while a cancelable call is in progress.
 */
package com.amazon.hiveserver1.hivecommon.jdbc3;

import com.amazon.hiveserver1.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver1.hivecommon.core.IHadoopStatement;
import com.amazon.hiveserver1.hivecommon.dataengine.HiveJDBCDSIExtQueryExecutor;
import com.amazon.hiveserver1.hivecommon.dataengine.HiveJDBCResultSet;
import com.amazon.hiveserver1.jdbc.common.SConnection;
import com.amazon.hiveserver1.jdbc.jdbc3.S3Statement;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Hive3Statement extends S3Statement implements IHadoopStatement {

	public Hive3Statement(
            HiveJDBCStatement a_statement,
            SConnection a_connection,
            int a_resultSetType) {
		super(a_statement, a_connection, a_resultSetType);
	} 

	@Override
	public void cancel() throws SQLException {
	    super.cancel();
	    synchronized (m_cancelLock)
	    {
    		// Under m_cancelLock, the Hive statement is cancelled only while a cancelable call is
    		// in progress.
    		if (m_statement instanceof HiveJDBCStatement && m_isInCancelableFunction) {
    			((HiveJDBCStatement)m_statement).cancel();
    		}
	    }
	}

	public synchronized ResultSet executeAsync(String a_sql) throws SQLException {
		// The flag must be set before execution, because result set creation reads it.
		setAsyncExecution(true);

		return super.executeQuery(a_sql);
	}

    @Override
    public synchronized ResultSet executeQuery(String a_sql) throws SQLException {
        // The flag is reset explicitly so that a previous executeAsync does not leave this
        // statement in async mode.
        setAsyncExecution(false);
    	
    	return super.executeQuery(a_sql);
    }
    
    public boolean getAsyncExecution() {
		if (m_statement instanceof HiveJDBCStatement) {
			return ((HiveJDBCStatement)m_statement).getAsyncExecution();
	   } else
			return false;
			
	}

	  /**
	   * Non-Hive statements ignore this setting, so getAsyncExecution keeps returning false for
	   * them.
	   */
	  public void setAsyncExecution(boolean a_async) {
			if (m_statement instanceof HiveJDBCStatement) {
				 ((HiveJDBCStatement)m_statement).
				 setAsyncExecution(a_async);
		  } 
				
	  }

	  @Override
      protected ResultSet createResultSet(ExecutionResult result) throws SQLException {
          ResultSet rs = null;
		// The forward-only set is chosen only when both the flag is on and the result is a
		// HiveJDBCResultSet.
		if (getAsyncExecution() && result.getResult() instanceof HiveJDBCResultSet) {
		  	rs = new Hive3ForwardResultSet(this, (HiveJDBCResultSet) result.getResult(), m_logger);
			rs.setFetchSize(getFetchSize());
		} else {
			rs = super.createResultSet(result);
		}
		return rs;
      }

      public String getYarnATSGuid() {
    	  // Returns null when no executor exists yet or when the executor is not the Hive
    	  // executor.
    	  if (null != m_queryExecutor && m_queryExecutor instanceof HiveJDBCDSIExtQueryExecutor) {
    		  return ((HiveJDBCDSIExtQueryExecutor)m_queryExecutor).getYarnATSGuid();
    	  }
    	  return null;
      }
}
