/*
 * JDBC 3 connection that wraps a driver-side IConnection and adds delegation token operations.
 * When the wrapped connection is a HiveJDBCCommonConnection, the constructor routes its Hive
 * client's warnings to this connection's listener, and each token method delegates to that
 * connection. Any other connection type gets UNSUPPORTED_OPERATION_ERR instead. Every failure,
 * including that one, passes through ExceptionConverter, so callers only ever see SQLException.
 */
package com.amazon.hiveserver1.hivecommon.jdbc3;

import com.amazon.hiveserver1.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver1.exceptions.ExceptionConverter;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver1.hivecommon.core.IHadoopConnection;
import com.amazon.hiveserver1.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver1.jdbc.jdbc3.S3Connection;

import java.sql.SQLException;

/*
 * Connection for JDBC3.
 */
public class Hive3Connection extends S3Connection implements IHadoopConnection {
	public Hive3Connection(
	        IConnection a_connection,
	        String a_connectionURL)
	        throws SQLException {
	    super(a_connection, a_connectionURL);

			// Connections of other types get no warning registration.
			if (a_connection instanceof HiveJDBCCommonConnection) {
                       ((HiveJDBCCommonConnection)a_connection).getHiveClient().setWarningListener(m_warningListener);
            }
	  }
	    
	  @Override
      public void cancelDelegationToken(String a_delegationToken) throws SQLException {
          	try {
          		// The message arguments name the operation and the token it was given.
          		if (!(m_connection instanceof HiveJDBCCommonConnection)) {
          			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        					HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
        					 new String[] {"cancelDelegationToken", a_delegationToken}); 
          		}

      			((HiveJDBCCommonConnection)m_connection).cancelDelegationToken(a_delegationToken);
            } catch (Exception e) {
                // Catches both the unsupported error thrown above and any failure from the
                // delegate, and converts them using this connection's warning listener and logger.
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }

      }

	@Override
	public String getDelegationToken(String a_owner, String a_renewer) throws SQLException {
	    	try {
	    		// Here the message arguments are the operation name, the owner and the renewer.
	    		if (!(m_connection instanceof HiveJDBCCommonConnection)) {
					throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
														HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
												     	new String[] {"getDelegationToken", a_owner, a_renewer}); 
	    		} else {
	    			return ((HiveJDBCCommonConnection)m_connection).getDelegationToken(a_owner, a_renewer);
	    		}
	        } catch (Exception e) {
	            // The token value is returned only on the Hive path; every failure surfaces as
	            // SQLException.
	            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
	        }
	}

	@Override
	public void renewDelegationToken(String a_delegationToken) throws SQLException {
	    	try {
	    		// Same guard as the other token methods: only a HiveJDBCCommonConnection can renew
	    		// a token.
	    		if (!(m_connection instanceof HiveJDBCCommonConnection)) {
	    			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
									HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
						  			new String[] {"renewDelegationToken", a_delegationToken});
	    		} 

               ((HiveJDBCCommonConnection)m_connection).renewDelegationToken(a_delegationToken);
	        } catch (Exception e) {
	            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
	        }
	}
	
}
