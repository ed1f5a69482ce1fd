package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A session with a Hive server, in the server's protocol.
 */
public interface IHiveClient {
  String getServerVersion() throws ErrorException;

  /**
   * Has the server start the statement.
   *
   * @param runAsync True where the caller does not wait for the statement to finish.
   * @return The context of the server's operation.
   */
  HiveExecutionContext executeStatement(String statement, boolean runAsync) throws ErrorException;

  /**
   * Reads the operation's status into the context.
   *
   * @throws ErrorException for an operation that failed or was cancelled.
   */
  void getOperationStatus(HiveExecutionContext context) throws ErrorException;

  ArrayList<ColumnMetadata> getResultSetColumns(HiveExecutionContext context) throws ErrorException;

  RowsetBuffer makeRowsetBuffer();

  /**
   * Fills the buffer with the operation's next rows; after the last rows, releases the context's
   * fetch-end semaphore.
   */
  void fetchRows(HiveExecutionContext context, RowsetBuffer buffer) throws ErrorException;

  /**
   * @throws ErrorException the error that the server reported for the buffer's fetch.
   */
  void checkFetchErrors(RowsetBuffer buffer) throws ErrorException;

  void cancelOperation(HiveExecutionContext context) throws ErrorException;

  void closeOperation(HiveExecutionContext context) throws ErrorException;

  /**
   * @return The tables that the server's own table call gives for the restrictions, or null where
   *         the server has none.
   */
  ArrayList<HiveCommonTablesMetadataSourceRow> getTables(Map<MetadataSourceColumnTag, String> literalRestrictions,
      ArrayList<String> restrictionPatterns) throws ErrorException;

  ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schema) throws ErrorException;

  ArrayList<String> getSchemas() throws ErrorException;

  ArrayList<String> getCatalogs() throws ErrorException;

  /**
   * @return True where schemas are given as catalogs (CatalogSchemaSwitch).
   */
  boolean isSwitchRestrict();

  String getDelegationToken(String owner, String renewer) throws ErrorException;

  void renewDelegationToken(String token) throws ErrorException;

  void cancelDelegationToken(String token) throws ErrorException;

  void setWarningListener(IWarningListener listener);

  IWarningListener getWarningListener();

  /**
   * Closes the session; a second call does nothing.
   */
  void disconnect();
}
