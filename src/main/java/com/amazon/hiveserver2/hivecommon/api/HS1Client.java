/*
 * Runs statements and metadata calls against a HiveServer1 server. The constructor opens the
 * socket and selects the schema, and executeStatement runs a statement to its end and keeps its
 * column schema. getResultSetColumns and fetchRows then both read that schema to type and parse
 * the tab-separated text rows. Each round trip goes through the synchronized call(), so requests
 * are serialized and failures become driver errors through the overridden toError. Calls with no
 * HiveServer1 counterpart, such as cancelling and delegation tokens, throw an
 * unsupported-operation error.
 */
package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.service.HiveServerException;
import org.apache.hadoop.hive.service.ThriftHive;
import org.apache.hive.service.rpc.thrift.TTypeId;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A HiveServer1 session over the ThriftHive protocol, on a plain socket. HiveServer1 runs one
 * statement at a time per connection and gives its rows as tab-separated text.
 */
public class HS1Client extends AbstractHiveClient {
  private final TSocket m_socket;
  private final ThriftHive.Client m_client;
  /**
   * Holds the column schema of the last executed statement. getResultSetColumns and fetchRows need
   * executeStatement to have set it, and each new statement replaces it.
   */
  private List<FieldSchema> m_schema;

  public HS1Client(HiveJDBCSettings settings) throws ErrorException {
    super(settings);
    m_socket = new TSocket(settings.m_host, settings.m_port, settings.m_timeout);
    m_client = new ThriftHive.Client(new TBinaryProtocol(m_socket));
    // Opening the socket and selecting the schema run as one call, so a failed connect surfaces as
    // a driver error. If USE fails after the socket has opened, the socket is closed before the
    // error is rethrown.
    call(() -> {
      m_socket.open();
      try {
        m_client.execute("USE " + settings.m_schema);
      } catch (TException e) {
        m_socket.close();
        throw e;
      }
      return null;
    });
  }

  /**
   * @return The query error for a statement that the server refused, else a lost link.
   */
  @Override
  protected ErrorException toError(Exception e) {
    // HiveServerException is caught here as a Thrift exception that the server sends when it
    // rejects a statement. It becomes a query error with the server's SQLState, or HY000 when none
    // came.
    if (e instanceof HiveServerException) {
      return HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(),
          e.getMessage()).setSQLState(null == ((HiveServerException) e).getSQLState() ? "HY000" : ((HiveServerException) e).getSQLState());
    }
    return super.toError(e);
  }

  private static ErrorException unsupported(String operation) {
    return HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(), operation, "HiveServer1", "");
  }

  /**
   * @return Null: HiveServer1 reports no version.
   */
  @Override
  public String getServerVersion() {
    return null;
  }

  /**
   * Runs the statement to its end, as HiveServer1 does; it cannot run one in the background.
   */
  @Override
  public HiveExecutionContext executeStatement(String statement, boolean runAsync) throws ErrorException {
    if (runAsync) {
      throw unsupported("executeAsync");
    }
    // Executing and reading the schema happen in one call, so no other request can run on the
    // socket between them.
    m_schema = call(() -> {
      m_client.execute(statement);
      return m_client.getSchema().getFieldSchemas();
    });
    HiveExecutionContext context = new HiveExecutionContext();
    context.m_hasResultSet = null != m_schema && !m_schema.isEmpty();
    context.m_isExecutionComplete = true;
    return context;
  }

  @Override
  public void getOperationStatus(HiveExecutionContext context) {
    context.m_isExecutionComplete = true;
  }

  private static TTypeId toTypeId(String hiveType) {
    try {
      // Drops everything from the first '<' or '(' and maps the rest onto a TTypeId name:
      // decimal(10,2) becomes DECIMAL_TYPE and array<int> becomes ARRAY_TYPE. A name with no
      // matching constant falls back to STRING_TYPE, and Locale.ROOT keeps the upper-casing
      // independent of the default locale.
      return TTypeId.valueOf(hiveType.replaceAll("[<(].*", "").toUpperCase(Locale.ROOT) + "_TYPE");
    } catch (IllegalArgumentException e) {
      return TTypeId.STRING_TYPE;
    }
  }

  @Override
  public ArrayList<ColumnMetadata> getResultSetColumns(HiveExecutionContext context) {
    ArrayList<ColumnMetadata> columns = new ArrayList<>();
    for (FieldSchema field : m_schema) {
      // The reported type name is the constant without its suffix, so a decimal(10,2) column is
      // listed as DECIMAL.
      columns.add(new ColumnMetadata(field.getName(), HS2Client.toSqlType(toTypeId(field.getType()), m_settings),
          toTypeId(field.getType()).name().replace("_TYPE", "")));
    }
    return columns;
  }

  /**
   * Reads the next rows, each field by the type that the result's schema gives; NULL stands for
   * a null value.
   */
  @Override
  public void fetchRows(HiveExecutionContext context, RowsetBuffer buffer) throws ErrorException {
    buffer.m_rows.clear();
    List<String> rows = call(() -> m_client.fetchN(m_settings.m_rowsFetchedPerBlock));
    for (String row : rows) {
      // The limit -1 keeps trailing empty fields, so "a" followed by two tabs yields three fields
      // rather than one.
      String[] fields = row.split("\t", -1);
      Object[] values = new Object[m_schema.size()];
      // Fields beyond the schema are ignored, and columns with no field stay null.
      for (int i = 0; i < values.length && i < fields.length; i++) {
        values[i] = "NULL".equals(fields[i]) ? null : toValue(toTypeId(m_schema.get(i).getType()), fields[i]);
      }
      buffer.m_rows.add(values);
    }
    // A full block, for example 10000 rows at the default size, means more rows may follow, and a
    // shorter block ends the fetch. When the total is an exact multiple of the block size, the
    // fetch ends with one more fetch that returns no rows.
    buffer.m_serverHasMoreRows = rows.size() >= m_settings.m_rowsFetchedPerBlock;
    if (!buffer.m_serverHasMoreRows) {
      // Releasing the context's fetch-end semaphore signals that the last rowset has been read.
      context.m_fetchEndSemaphore.release();
    }
  }

  private static Object toValue(TTypeId type, String field) {
    switch (type) {
      case BOOLEAN_TYPE:
        return Boolean.valueOf(field);
      case TINYINT_TYPE:
        return Byte.valueOf(field);
      case SMALLINT_TYPE:
        return Short.valueOf(field);
      case INT_TYPE:
        return Integer.valueOf(field);
      case BIGINT_TYPE:
        return Long.valueOf(field);
      // FLOAT and DOUBLE both become Double and BINARY becomes the UTF-8 bytes of the text. Other
      // types, such as timestamps and decimals, stay as the server's text.
      case FLOAT_TYPE:
      case DOUBLE_TYPE:
        return Double.valueOf(field);
      case BINARY_TYPE:
        return field.getBytes(StandardCharsets.UTF_8);
      default:
        return field;
    }
  }

  @Override
  public void checkFetchErrors(RowsetBuffer buffer) {
    // HiveServer1 reports fetch errors as exceptions of the fetch itself.
  }

  @Override
  public void cancelOperation(HiveExecutionContext context) throws ErrorException {
    throw unsupported("cancel");
  }

  /**
   * Ends the statement's result on the server.
   */
  @Override
  public void closeOperation(HiveExecutionContext context) throws ErrorException {
    // clean() ends the result the server holds for this connection; the context is not consulted,
    // since HiveServer1 keeps one statement at a time.
    call(() -> {
      m_client.clean();
      return null;
    });
  }

  /**
   * @return Null: HiveServer1 has no table call that takes patterns.
   */
  @Override
  public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(Map<MetadataSourceColumnTag, String> literalRestrictions,
      ArrayList<String> restrictionPatterns) {
    return null;
  }

  @Override
  public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schema) throws ErrorException {
    ArrayList<HiveCommonTablesMetadataSourceRow> tables = new ArrayList<>();
    // Each table costs one more round trip, because its type and comment come from get_table. A
    // type ending in VIEW is listed as VIEW and any other as TABLE, and the comment is the table's
    // comment parameter, or null.
    for (String name : call(() -> m_client.get_all_tables(schema))) {
      Table table = call(() -> m_client.get_table(schema, name));
      String comment = null == table.getParameters() ? null : table.getParameters().get("comment");
      tables.add(new HiveCommonTablesMetadataSourceRow(schema, name,
          table.getTableType().endsWith("VIEW") ? "VIEW" : "TABLE", comment));
    }
    return tables;
  }

  @Override
  public ArrayList<String> getSchemas() throws ErrorException {
    return new ArrayList<>(call(() -> m_client.get_all_databases()));
  }

  /**
   * @return The platform catalog: HiveServer1 names none.
   */
  @Override
  public ArrayList<String> getCatalogs() {
    return new ArrayList<>(List.of(m_settings.m_platformCatalog));
  }

  @Override
  public String getDelegationToken(String owner, String renewer) throws ErrorException {
    throw unsupported("getDelegationToken");
  }

  @Override
  public void renewDelegationToken(String token) throws ErrorException {
    throw unsupported("renewDelegationToken");
  }

  @Override
  public void cancelDelegationToken(String token) throws ErrorException {
    throw unsupported("cancelDelegationToken");
  }

  @Override
  public void disconnect() {
    // Closes the socket directly, with no server call and outside call()'s lock.
    m_socket.close();
  }
}
