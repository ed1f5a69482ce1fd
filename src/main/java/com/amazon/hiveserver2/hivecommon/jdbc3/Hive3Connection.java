/*
 * Exposes a driver-level IConnection as a JDBC connection that also offers delegation-token
 * operations. The constructor hands the inherited warning listener to the Hive client when the
 * wrapped connection is a HiveJDBCCommonConnection. Each token method forwards to that connection
 * type and otherwise raises an unsupported-operation error. Every exception, that one included,
 * leaves as an SQLException built with the shared warning listener and logger.
 */
package com.amazon.hiveserver2.hivecommon.jdbc3;

import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.exceptions.ExceptionConverter;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.core.IHadoopConnection;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.jdbc3.S3Connection;

import java.sql.SQLException;

/**
 * The class to implement the connection interface for the JDBC Driver for Hadoop
 *
 */
public class Hive3Connection extends S3Connection implements IHadoopConnection
{
    /**
     * Creates a new instance of Hive3Connection.
     *
     * @param connection The underlying IConnection.
     * @param url The JDBC URL.
     *
     * @throws SQLException
     */
    public Hive3Connection(
            IConnection connection,
            String url) throws SQLException
    {
        super(connection, url);

        // Only HiveJDBCCommonConnection exposes a Hive client here, so client warnings are routed
        // to this connection's listener only for that type; other connections skip this step.
        if(connection instanceof HiveJDBCCommonConnection)
            ((HiveJDBCCommonConnection)connection).getHiveClient().setWarningListener(m_warningListener);
    }

    //------------------------------IHadoopConnection-------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.amazon.hiveserver2.hivecommon.core.IHadoopConnection#cancelDelegationToken(java.lang.String)
     */
    @Override
    public void cancelDelegationToken(String tokenStr) throws SQLException
    {
        try
        {
            // The type check is repeated on each call rather than cached, reading m_connection as
            // the superclass holds it.
            if( m_connection instanceof HiveJDBCCommonConnection )
            {
                ((HiveJDBCCommonConnection)m_connection).cancelDelegationToken(tokenStr);
            }
            else
            {
                // Thrown inside the try on purpose, so the catch below converts this error exactly
                // like a backend failure; the operation name and token become message arguments.
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                        new String [] {"cancelDelegationToken", tokenStr} );
            }
        }
        catch(Exception ex)
        {
            // Catching Exception means checked and runtime failures alike leave this method as
            // SQLException.
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener, m_logger);
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.hiveserver2.hivecommon.core.IHadoopConnection#getDelegationToken(java.lang.String, java.lang.String)
     */
    @Override
    public String getDelegationToken(String owner, String renewer) throws SQLException
    {
        try
        {
            if( m_connection instanceof HiveJDBCCommonConnection )
            {
                // The token string is returned as the backing connection produced it.
                return ((HiveJDBCCommonConnection)m_connection).getDelegationToken(owner, renewer);
            }
            else
            {
                // Owner and renewer are both passed as message arguments, so the error text shows
                // what was requested.
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                        new String [] {"getDelegationToken", owner, renewer} );
            }
        }
        catch(Exception ex)
        {
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener, m_logger);
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.hiveserver2.hivecommon.core.IHadoopConnection#renewDelegationToken(java.lang.String)
     */
    @Override
    public void renewDelegationToken(String tokenStr) throws SQLException
    {
        try
        {
            if( m_connection instanceof HiveJDBCCommonConnection )
            {
                ((HiveJDBCCommonConnection)m_connection).renewDelegationToken(tokenStr);
            }
            else
            {
                // Same pattern as the cancel case: the error names the operation and the token
                // given.
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                        new String [] {"renewDelegationToken", tokenStr } );
            }
        }
        catch(Exception ex)
        {
            // Conversion uses the same listener the Hive client received in the constructor.
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener, m_logger);
        }
    }
}
