/*
 * Drives one HiveServer2 session over TCLIService. The constructor opens the transport and a
 * session, and executeStatement starts an operation in the background. Callers then poll
 * getOperationStatus, read the column metadata, pull blocks through fetchRows and close the
 * operation. Every request carries the one session handle and goes through the synchronized
 * call(), so round trips are serialized and Thrift failures become communication errors.
 * checkStatus turns the server's failure statuses into driver errors and its info messages into
 * warnings. Metadata calls run as short operations that fetchAll reads to the end and then closes.
 */
package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.dsi.exceptions.OperationCanceledException;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import org.apache.hive.service.rpc.thrift.*;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

import java.nio.ByteBuffer;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A HiveServer2 session over the TCLIService protocol.
 */
public class HS2Client extends AbstractHiveClient {
  private final TTransport m_transport;
  private final TCLIService.Client m_client;
  /**
   * Set once by OpenSession and sent with every later request; disconnect ends the session.
   */
  private final TSessionHandle m_sessionHandle;
  /**
   * Catalogs cached by the first getCatalogs call; null until then.
   */
  private ArrayList<String> m_catalogs;

  /**
   * Opens the transport that the settings choose and a session in the settings' schema.
   */
  public HS2Client(HiveJDBCSettings settings) throws ErrorException {
    super(settings);
    try {
      // Errors that the factory already raised pass through unchanged, and any other failure to
      // open the transport becomes a communication-link error.
      m_transport = HiveTransportFactory.openTransport(settings, getUser());
    } catch (ErrorException e) {
      throw e;
    } catch (Exception e) {
      throw toError(e);
    }
    m_client = new TCLIService.Client(new TBinaryProtocol(m_transport));
    // Asks for protocol V10. use:database opens the session in the settings' schema, and the
    // delegation user is sent under the platform's own configuration key.
    TOpenSessionReq request = new TOpenSessionReq(TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V10);
    request.setUsername(getUser());
    request.setPassword(settings.m_pwd);
    request.putToConfiguration("use:database", settings.m_schema);
    if (null != settings.m_delegationUID) {
      request.putToConfiguration(settings.m_platformDelegationUIDPropertyKey, settings.m_delegationUID);
    }
    try {
      // If OpenSession fails or returns an error status, the transport opened above is closed
      // before the error is rethrown, so a failed constructor leaves no open connection.
      TOpenSessionResp response = call(() -> m_client.OpenSession(request));
      checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_SERVER_ERR);
      m_sessionHandle = response.getSessionHandle();
    } catch (ErrorException e) {
      m_transport.close();
      throw e;
    }
  }

  private String getUser() {
    // A missing UID falls back to the platform's default user, both for the transport and for the
    // session.
    return null == m_settings.m_uid ? m_settings.m_platformDefaultUID : m_settings.m_uid;
  }

  /**
   * Passes the server's warnings on, and throws its error under the given key.
   */
  private void checkStatus(TStatus status, HiveJDBCMessageKey key) throws ErrorException {
    // Info messages are posted before the status is checked, so they reach the listener even when
    // the call failed; with no listener they are dropped.
    if (null != status.getInfoMessages() && null != m_warningListener) {
      status.getInfoMessages().forEach(m_warningListener::postWarning);
    }
    // Only SUCCESS and SUCCESS_WITH_INFO pass. Any other code, such as ERROR_STATUS or
    // INVALID_HANDLE_STATUS, throws under the caller's key with the server's SQLState, or HY000
    // when none came.
    if (TStatusCode.SUCCESS_STATUS != status.getStatusCode() && TStatusCode.SUCCESS_WITH_INFO_STATUS != status.getStatusCode()) {
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(key.name(), status.getErrorMessage())
          .setSQLState(null == status.getSqlState() ? "HY000" : status.getSqlState());
    }
  }

  @Override
  public String getServerVersion() throws ErrorException {
    TGetInfoResp response = call(() -> m_client.GetInfo(new TGetInfoReq(m_sessionHandle, TGetInfoType.CLI_DBMS_VER)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_SERVER_ERR);
    return response.getInfoValue().getStringValue();
  }

  /**
   * Has the server run the statement in the background, whether or not the caller waits for it,
   * so that its operation can be polled and cancelled.
   */
  @Override
  public HiveExecutionContext executeStatement(String statement, boolean runAsync) throws ErrorException {
    TExecuteStatementReq request = new TExecuteStatementReq(m_sessionHandle, statement);
    // runAsync is always sent as true, whatever the caller asked. A caller that waits polls
    // getOperationStatus until the context is complete.
    request.setRunAsync(true);
    TExecuteStatementResp response = call(() -> m_client.ExecuteStatement(request));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR);
    return newContext(response.getOperationHandle());
  }

  private static HiveExecutionContext newContext(TOperationHandle handle) {
    HiveExecutionContext context = new HiveExecutionContext();
    context.m_operationHandle = handle;
    context.m_hasResultSet = handle.isHasResultSet();
    // The GUID's first eight bytes become the UUID's high long and the next eight its low long,
    // read big-endian as ByteBuffer does by default. A GUID shorter than 16 bytes makes getLong
    // throw BufferUnderflowException.
    ByteBuffer guid = ByteBuffer.wrap(handle.getOperationId().getGuid());
    context.m_operationId = new UUID(guid.getLong(), guid.getLong()).toString();
    return context;
  }

  @Override
  public void getOperationStatus(HiveExecutionContext context) throws ErrorException {
    TGetOperationStatusResp response = call(() -> m_client.GetOperationStatus(
        new TGetOperationStatusReq((TOperationHandle) context.m_operationHandle)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR);
    // Only FINISHED marks the context complete. Cancelled, error, closed, timed-out and unknown
    // states throw, and any other state leaves the context as it was, so the caller polls again.
    switch (response.getOperationState()) {
      case FINISHED_STATE:
        context.m_isExecutionComplete = true;
        return;
      case CANCELED_STATE:
        throw new OperationCanceledException(101, HiveJDBCMessageKey.OPERATION_CANCELED_ERR.name());
      case ERROR_STATE:
      case CLOSED_STATE:
      case TIMEDOUT_STATE:
      case UKNOWN_STATE:
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(),
            response.getErrorMessage()).setSQLState(null == response.getSqlState() ? "HY000" : response.getSqlState());
      default:
        // Still running.
    }
  }

  @Override
  public ArrayList<ColumnMetadata> getResultSetColumns(HiveExecutionContext context) throws ErrorException {
    TGetResultSetMetadataResp response = call(() -> m_client.GetResultSetMetadata(
        new TGetResultSetMetadataReq((TOperationHandle) context.m_operationHandle)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR);
    ArrayList<ColumnMetadata> columns = new ArrayList<>();
    for (TColumnDesc column : response.getSchema().getColumns()) {
      // Only the first type entry is read. A primitive entry gives its own TTypeId, while a
      // complex one is typed as a string and named from its union field, so arrayEntry is listed
      // as ARRAY and structEntry as STRUCT.
      TTypeEntry type = column.getTypeDesc().getTypes().get(0);
      TTypeId typeId = type.isSetPrimitiveEntry() ? type.getPrimitiveEntry().getType() : TTypeId.STRING_TYPE;
      String typeName = type.isSetPrimitiveEntry() ? typeId.name().replace("_TYPE", "")
          : type.getSetField().getFieldName().replace("Entry", "").toUpperCase();
      columns.add(new ColumnMetadata(column.getColumnName(), toSqlType(typeId, m_settings), typeName));
    }
    return columns;
  }

  /**
   * @return The java.sql.Types of a Hive type; complex and other types are given as text.
   */
  static int toSqlType(TTypeId typeId, HiveJDBCSettings settings) {
    // FLOAT maps to REAL or FLOAT depending on the server version. STRING, VARCHAR, complex and
    // any other unlisted types fall to VARCHAR.
    switch (typeId) {
      case BOOLEAN_TYPE:
        return Types.BOOLEAN;
      case TINYINT_TYPE:
        return Types.TINYINT;
      case SMALLINT_TYPE:
        return Types.SMALLINT;
      case INT_TYPE:
        return Types.INTEGER;
      case BIGINT_TYPE:
        return Types.BIGINT;
      case FLOAT_TYPE:
        return settings.m_platformVersionUtils.supportsTypeReal(settings.m_serverVersion) ? Types.REAL : Types.FLOAT;
      case DOUBLE_TYPE:
        return Types.DOUBLE;
      case TIMESTAMP_TYPE:
        return Types.TIMESTAMP;
      case BINARY_TYPE:
        return Types.BINARY;
      case DECIMAL_TYPE:
        return Types.DECIMAL;
      case DATE_TYPE:
        return Types.DATE;
      case CHAR_TYPE:
        return Types.CHAR;
      case NULL_TYPE:
        return Types.NULL;
      default:
        return Types.VARCHAR;
    }
  }

  @Override
  public void fetchRows(HiveExecutionContext context, RowsetBuffer buffer) throws ErrorException {
    buffer.m_rows.clear();
    TFetchResultsReq request = new TFetchResultsReq((TOperationHandle) context.m_operationHandle,
        TFetchOrientation.FETCH_NEXT, m_settings.m_rowsFetchedPerBlock);
    // A failed round trip throws from call() at once; only an error status from the server is kept
    // in the buffer for checkFetchErrors.
    TFetchResultsResp response = call(() -> m_client.FetchResults(request));
    try {
      checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR);
      // Clearing the stored error on success stops a reused buffer from reporting an old failure.
      buffer.m_fetchError = null;
      readRows(response.getResults(), buffer.m_rows);
      // An empty block always ends the fetch. Otherwise more rows are expected when the server
      // says so or the block is full, so with a block size of 10000, 250 rows and hasMoreRows
      // false end it.
      buffer.m_serverHasMoreRows = !buffer.m_rows.isEmpty()
          && (response.isHasMoreRows() || buffer.m_rows.size() >= m_settings.m_rowsFetchedPerBlock);
    } catch (ErrorException e) {
      // The error reaches the reader of this buffer through checkFetchErrors.
      buffer.m_fetchError = e;
      // Marked as having more rows, so a failed fetch does not release the fetch-end semaphore.
      buffer.m_serverHasMoreRows = true;
    }
    if (!buffer.m_serverHasMoreRows) {
      context.m_fetchEndSemaphore.release();
    }
  }

  /**
   * Reads a column-based row set (protocol V6 on) into rows of Java values.
   */
  @SuppressWarnings("rawtypes")
  private static void readRows(TRowSet rowSet, List<Object[]> rows) {
    // Each TColumn is a union holding a typed column struct, whose field 1 is its value list and
    // field 2 its null bitmap. The first column creates the rows and later columns fill the same
    // rows, so the list must start empty, as fetchRows makes it.
    List<TColumn> columns = rowSet.getColumns();
    for (int c = 0; c < columns.size(); c++) {
      TColumn column = columns.get(c);
      TBase values = (TBase) column.getFieldValue();
      List<?> list = (List<?>) getField(values, 1);
      // BitSet.valueOf reads bits least-significant first within each byte, so a bitmap byte of
      // 0x05 marks rows 0 and 2 as null.
      BitSet nulls = BitSet.valueOf((byte[]) getField(values, 2));
      for (int r = 0; r < list.size(); r++) {
        if (rows.size() <= r) {
          rows.add(new Object[columns.size()]);
        }
        Object value = list.get(r);
        // Binary values arrive as ByteBuffers and are copied to byte arrays, while other values
        // keep their Thrift Java type.
        rows.get(r)[c] = nulls.get(r) ? null : value instanceof ByteBuffer ? toBytes((ByteBuffer) value) : value;
      }
    }
  }

  /**
   * @return The value of the struct's field of the given id.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static Object getField(TBase struct, int id) {
    // Reading by field id works for every typed column struct, without a case per type.
    return struct.getFieldValue(struct.fieldForId(id));
  }

  private static byte[] toBytes(ByteBuffer buffer) {
    byte[] bytes = new byte[buffer.remaining()];
    // duplicate() reads through a second view, so the Thrift buffer's position is left where it
    // was.
    buffer.duplicate().get(bytes);
    return bytes;
  }

  @Override
  public void checkFetchErrors(RowsetBuffer buffer) throws ErrorException {
    if (null != buffer.m_fetchError) {
      // Rethrows the same stored error on each call until a later fetch succeeds.
      throw buffer.m_fetchError;
    }
  }

  @Override
  public void cancelOperation(HiveExecutionContext context) throws ErrorException {
    TCancelOperationResp response = call(() -> m_client.CancelOperation(
        new TCancelOperationReq((TOperationHandle) context.m_operationHandle)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.CONN_EXE_CANCELLATION_ERR);
  }

  @Override
  public void closeOperation(HiveExecutionContext context) throws ErrorException {
    TCloseOperationResp response = call(() -> m_client.CloseOperation(
        new TCloseOperationReq((TOperationHandle) context.m_operationHandle)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.HIVE_SERVER_ERR);
  }

  /**
   * @return All rows of a metadata operation.
   */
  private List<Object[]> fetchAll(TStatus status, TOperationHandle handle) throws ErrorException {
    // The metadata call's own status is checked first, under the metadata error key, before any
    // rows are fetched.
    checkStatus(status, HiveJDBCMessageKey.HIVE_METADATA_TABLE_ERR);
    HiveExecutionContext context = newContext(handle);
    List<Object[]> rows = new ArrayList<>();
    RowsetBuffer buffer = makeRowsetBuffer();
    // Calling checkFetchErrors after each fetch is what ends this loop on a failed fetch, since
    // fetchRows then leaves m_serverHasMoreRows true.
    do {
      fetchRows(context, buffer);
      checkFetchErrors(buffer);
      rows.addAll(buffer.m_rows);
    } while (buffer.m_serverHasMoreRows);
    closeOperation(context);
    return rows;
  }

  @Override
  public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(Map<MetadataSourceColumnTag, String> literalRestrictions,
      ArrayList<String> restrictionPatterns) throws ErrorException {
    // Returns null without a server call when the server version lacks the GetTables API.
    // Otherwise the restriction patterns give the schema pattern at index 0 and the table pattern
    // at index 1.
    if (!m_settings.m_platformVersionUtils.supportsGetTablesAPI(m_settings.m_serverVersion)) {
      return null;
    }
    return getTables(restrictionPatterns.get(0), restrictionPatterns.get(1));
  }

  /**
   * For example, my_db is sent as my\_db and 50% as 50\%, so that only the named schema matches.
   */
  @Override
  public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schema) throws ErrorException {
    // HiveServer2 reads the schema name as a pattern, so the literal name's wildcards are escaped.
    return getTables(schema.replaceAll("[\\\\_%]", "\\\\$0"), null);
  }

  private ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schemaPattern, String tablePattern) throws ErrorException {
    TGetTablesReq request = new TGetTablesReq(m_sessionHandle);
    request.setSchemaName(schemaPattern);
    request.setTableName(tablePattern);
    TGetTablesResp response = call(() -> m_client.GetTables(request));
    ArrayList<HiveCommonTablesMetadataSourceRow> tables = new ArrayList<>();
    for (Object[] row : fetchAll(response.getStatus(), response.getOperationHandle())) {
      // Columns 1 to 4 of each row give the schema, table name, table type and remarks; column 0
      // is not read.
      tables.add(new HiveCommonTablesMetadataSourceRow((String) row[1], (String) row[2], (String) row[3], (String) row[4]));
    }
    return tables;
  }

  @Override
  public ArrayList<String> getSchemas() throws ErrorException {
    TGetSchemasResp response = call(() -> m_client.GetSchemas(new TGetSchemasReq(m_sessionHandle)));
    ArrayList<String> schemas = new ArrayList<>();
    for (Object[] row : fetchAll(response.getStatus(), response.getOperationHandle())) {
      // Column 0 of each GetSchemas row is the schema name.
      schemas.add((String) row[0]);
    }
    return schemas;
  }

  /**
   * @return The server's catalogs, or the platform catalog where the server names none.
   */
  @Override
  public synchronized ArrayList<String> getCatalogs() throws ErrorException {
    // Synchronized on the same lock as call(), so concurrent first calls fetch the catalogs only
    // once. Callers receive the cached list itself, not a copy.
    if (null == m_catalogs) {
      TGetCatalogsResp response = call(() -> m_client.GetCatalogs(new TGetCatalogsReq(m_sessionHandle)));
      m_catalogs = new ArrayList<>();
      for (Object[] row : fetchAll(response.getStatus(), response.getOperationHandle())) {
        m_catalogs.add((String) row[0]);
      }
      if (m_catalogs.isEmpty()) {
        m_catalogs.add(m_settings.m_platformCatalog);
      }
    }
    return m_catalogs;
  }

  @Override
  public String getDelegationToken(String owner, String renewer) throws ErrorException {
    TGetDelegationTokenResp response = call(() -> m_client.GetDelegationToken(
        new TGetDelegationTokenReq(m_sessionHandle, owner, renewer)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.DELEGATION_TOKEN_ERR);
    return response.getDelegationToken();
  }

  @Override
  public void renewDelegationToken(String token) throws ErrorException {
    TRenewDelegationTokenResp response = call(() -> m_client.RenewDelegationToken(
        new TRenewDelegationTokenReq(m_sessionHandle, token)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.DELEGATION_TOKEN_ERR);
  }

  @Override
  public void cancelDelegationToken(String token) throws ErrorException {
    TCancelDelegationTokenResp response = call(() -> m_client.CancelDelegationToken(
        new TCancelDelegationTokenReq(m_sessionHandle, token)));
    checkStatus(response.getStatus(), HiveJDBCMessageKey.DELEGATION_TOKEN_ERR);
  }

  @Override
  public void disconnect() {
    // Does nothing once the transport is closed, so a second disconnect makes no server call, and
    // a failed CloseSession is ignored.
    if (m_transport.isOpen()) {
      try {
        call(() -> m_client.CloseSession(new TCloseSessionReq(m_sessionHandle)));
      } catch (ErrorException e) {
        // The transport is closed all the same.
      }
      m_transport.close();
    }
  }
}
