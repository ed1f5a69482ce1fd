package hivestub;

import org.apache.hive.service.rpc.thrift.*;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TSaslServerTransport;
import org.apache.thrift.transport.TServerSocket;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.Security;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for HiveServer2, not the real server: a TCLIService server that runs each statement on
 * an in-memory H2 database and answers sessions, server info, operation status, result metadata,
 * fetches, cancel, catalog, schema and table metadata, and delegation tokens from it. Its
 * transports are binary, SASL PLAIN and HTTP (any user and password are taken), with SSL on
 * request.
 *
 * <p>Start by hand: {@code HiveServer2StandIn <port> [binary|sasl|http] [keyStore keyStorePassword]}.
 */
public class HiveServer2StandIn implements TCLIService.Iface {
  private static final AtomicInteger s_databases = new AtomicInteger();

  /** The session requests that the stand-in took, in order. */
  public final List<TOpenSessionReq> m_openSessionRequests = Collections.synchronizedList(new ArrayList<>());

  private final String m_databaseUrl = "jdbc:h2:mem:hs2_" + s_databases.incrementAndGet() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
  private final Map<ByteBuffer, Connection> m_sessions = new ConcurrentHashMap<>();
  private final Map<ByteBuffer, Operation> m_operations = new ConcurrentHashMap<>();
  private final Map<String, String> m_tokens = new ConcurrentHashMap<>();
  private final ExecutorService m_workers = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "hs2-stand-in-worker");
    thread.setDaemon(true);
    return thread;
  });
  private Runnable m_stop;
  private int m_port;

  /** One server operation: a statement or a metadata call, and its rows. */
  private static final class Operation {
    volatile TOperationState m_state = TOperationState.RUNNING_STATE;
    volatile String m_error;
    volatile String m_sqlState;
    PreparedStatement m_statement;
    ResultSet m_resultSet;
    List<TColumnDesc> m_columns = new ArrayList<>();
    List<Object[]> m_rows;
    int m_nextRow;
  }

  /**
   * Starts a stand-in on the loopback port (0 for a free one) with the transport "binary", "sasl"
   * or "http" (at the path /cliservice, taking HTTP Basic credentials), over SSL with the key store
   * where one is given.
   */
  public static HiveServer2StandIn start(int port, String transport, String keyStore, String keyStorePassword) throws Exception {
    HiveServer2StandIn standIn = new HiveServer2StandIn();
    TCLIService.Processor<HiveServer2StandIn> processor = new TCLIService.Processor<>(standIn);
    InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
    if ("http".equals(transport)) {
      HttpServer server = null == keyStore ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
      if (null != keyStore) {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(keyStore)) {
          store.load(in, keyStorePassword.toCharArray());
        }
        keys.init(store, keyStorePassword.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
      }
      server.createContext("/cliservice", exchange -> {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        TMemoryBuffer out = new TMemoryBuffer(1024);
        try {
          if (null == authorization || !authorization.startsWith("Basic ")) {
            throw new TException("HTTP Basic credentials required");
          }
          processor.process(new TBinaryProtocol(new TIOStreamTransport(exchange.getRequestBody())), new TBinaryProtocol(out));
          exchange.sendResponseHeaders(200, out.length());
          exchange.getResponseBody().write(out.getArray(), 0, out.length());
        } catch (TException e) {
          exchange.sendResponseHeaders(401, -1);
        }
        exchange.close();
      });
      server.setExecutor(standIn.m_workers);
      server.start();
      standIn.m_port = server.getAddress().getPort();
      standIn.m_stop = () -> server.stop(0);
      return standIn;
    }
    TServerSocket socket;
    if (null == keyStore) {
      socket = new TServerSocket(address);
    } else {
      TSSLTransportFactory.TSSLTransportParameters parameters = new TSSLTransportFactory.TSSLTransportParameters();
      parameters.setKeyStore(keyStore, keyStorePassword);
      socket = TSSLTransportFactory.getServerSocket(port, 0, address.getAddress(), parameters);
    }
    standIn.m_port = socket.getServerSocket().getLocalPort();
    TThreadPoolServer.Args args = new TThreadPoolServer.Args(socket).processor(processor)
        .protocolFactory(new TBinaryProtocol.Factory());
    if ("sasl".equals(transport)) {
      Security.addProvider(new PlainSaslServer.PlainProvider());
      TSaslServerTransport.Factory factory = new TSaslServerTransport.Factory();
      factory.addServerDefinition("PLAIN", "hive", "localhost", Map.of(), callbacks -> { });
      args.transportFactory(factory);
    }
    TServer server = new TThreadPoolServer(args);
    standIn.m_stop = server::stop;
    Thread thread = new Thread(server::serve, "hs2-stand-in");
    thread.setDaemon(true);
    thread.start();
    return standIn;
  }

  public static void main(String[] args) throws Exception {
    HiveServer2StandIn standIn = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "sasl",
        args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
    System.out.println("HiveServer2 stand-in listening on 127.0.0.1:" + standIn.getPort());
    Thread.currentThread().join();
  }

  public int getPort() {
    return m_port;
  }

  public void stop() {
    m_stop.run();
  }

  /**
   * @return The HiveQL text with its quoted string literals in H2's form: inside a literal, a
   *         backslash makes the next character literal, and H2 doubles a quote instead.
   */
  static String toH2Literals(String hiveQl) {
    return Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'", Pattern.DOTALL).matcher(hiveQl).replaceAll(literal ->
        Matcher.quoteReplacement("'" + literal.group(1).replaceAll("(?s)\\\\(.)", "$1").replace("'", "''") + "'"));
  }

  private static TStatus ok() {
    return new TStatus(TStatusCode.SUCCESS_STATUS);
  }

  private static TStatus error(Exception e) {
    TStatus status = new TStatus(TStatusCode.ERROR_STATUS);
    status.setErrorMessage(e.getMessage());
    status.setSqlState(e instanceof SQLException ? ((SQLException) e).getSQLState() : "HY000");
    return status;
  }

  private static THandleIdentifier newHandle() {
    UUID id = UUID.randomUUID();
    ByteBuffer guid = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
    return new THandleIdentifier(ByteBuffer.wrap(guid.array()), ByteBuffer.wrap(new byte[16]));
  }

  private Connection session(TSessionHandle handle) throws SQLException {
    Connection connection = m_sessions.get(ByteBuffer.wrap(handle.getSessionId().getGuid()));
    if (null == connection) {
      throw new SQLException("Invalid session handle", "HY000");
    }
    return connection;
  }

  private Operation operation(TOperationHandle handle) throws SQLException {
    Operation operation = m_operations.get(ByteBuffer.wrap(handle.getOperationId().getGuid()));
    if (null == operation) {
      throw new SQLException("Invalid operation handle", "HY000");
    }
    return operation;
  }

  private TOperationHandle register(Operation operation, TOperationType type, boolean hasResultSet) {
    TOperationHandle handle = new TOperationHandle(newHandle(), type, hasResultSet);
    m_operations.put(ByteBuffer.wrap(handle.getOperationId().getGuid()), operation);
    return handle;
  }

  @Override
  public TOpenSessionResp OpenSession(TOpenSessionReq request) {
    m_openSessionRequests.add(request);
    TProtocolVersion version = TProtocolVersion.findByValue(Math.min(request.getClient_protocol().getValue(),
        TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V10.getValue()));
    try {
      Connection connection = DriverManager.getConnection(m_databaseUrl, "sa", "");
      // An unknown "use:database" is created here, whereas a real HiveServer2 fails to open the
      // session for a database that does not exist.
      String schema = null == request.getConfiguration() ? null : request.getConfiguration().get("use:database");
      if (null != schema) {
        connection.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
        connection.setSchema(schema);
      }
      TOpenSessionResp response = new TOpenSessionResp(ok(), version);
      TSessionHandle handle = new TSessionHandle(newHandle());
      m_sessions.put(ByteBuffer.wrap(handle.getSessionId().getGuid()), connection);
      response.setSessionHandle(handle);
      return response;
    } catch (SQLException e) {
      return new TOpenSessionResp(error(e), version);
    }
  }

  @Override
  public TCloseSessionResp CloseSession(TCloseSessionReq request) {
    try {
      // Operations opened in the session stay registered after it closes, whereas a real
      // HiveServer2 closes a session's operations along with it.
      m_sessions.remove(ByteBuffer.wrap(request.getSessionHandle().getSessionId().getGuid())).close();
      return new TCloseSessionResp(ok());
    } catch (Exception e) {
      return new TCloseSessionResp(error(e));
    }
  }

  @Override
  public TGetInfoResp GetInfo(TGetInfoReq request) {
    try {
      DatabaseMetaData metaData = session(request.getSessionHandle()).getMetaData();
      // Only the DBMS version and name are answered, and they come from H2's metadata. A real
      // HiveServer2 reports Hive's own name and version and answers further info types such as
      // CLI_SERVER_NAME.
      switch (request.getInfoType()) {
        case CLI_DBMS_VER:
          return new TGetInfoResp(ok(), TGetInfoValue.stringValue(metaData.getDatabaseProductVersion()));
        case CLI_DBMS_NAME:
          return new TGetInfoResp(ok(), TGetInfoValue.stringValue(metaData.getDatabaseProductName()));
        default:
          throw new SQLException("Unsupported info type " + request.getInfoType(), "HYC00");
      }
    } catch (SQLException e) {
      return new TGetInfoResp(error(e), TGetInfoValue.stringValue(""));
    }
  }

  /**
   * Compiles the statement at once, then runs it: in the background on a worker of its own where
   * the request asks for it.
   */
  @Override
  public TExecuteStatementResp ExecuteStatement(TExecuteStatementReq request) {
    try {
      Operation operation = new Operation();
      operation.m_statement = session(request.getSessionHandle()).prepareStatement(toH2Literals(request.getStatement()));
      boolean hasResultSet = null != operation.m_statement.getMetaData();
      TExecuteStatementResp response = new TExecuteStatementResp(ok());
      response.setOperationHandle(register(operation, TOperationType.EXECUTE_STATEMENT, hasResultSet));
      if (request.isRunAsync()) {
        m_workers.execute(() -> run(operation));
      } else {
        run(operation);
      }
      return response;
    } catch (SQLException e) {
      return new TExecuteStatementResp(error(e));
    }
  }

  private void run(Operation operation) {
    try {
      if (operation.m_statement.execute()) {
        operation.m_resultSet = operation.m_statement.getResultSet();
        ResultSetMetaData metaData = operation.m_resultSet.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          operation.m_columns.add(column(metaData.getColumnLabel(i), metaData.getColumnType(i), i));
        }
      }
      synchronized (operation) {
        if (TOperationState.RUNNING_STATE == operation.m_state) {
          operation.m_state = TOperationState.FINISHED_STATE;
        }
      }
    } catch (SQLException e) {
      synchronized (operation) {
        if (TOperationState.RUNNING_STATE == operation.m_state) {
          operation.m_error = e.getMessage();
          operation.m_sqlState = e.getSQLState();
          operation.m_state = TOperationState.ERROR_STATE;
        }
      }
    }
  }

  private static TColumnDesc column(String name, int sqlType, int position) {
    TTypeId type;
    switch (sqlType) {
      case Types.BOOLEAN:
        type = TTypeId.BOOLEAN_TYPE;
        break;
      case Types.TINYINT:
        type = TTypeId.TINYINT_TYPE;
        break;
      case Types.SMALLINT:
        type = TTypeId.SMALLINT_TYPE;
        break;
      case Types.INTEGER:
        type = TTypeId.INT_TYPE;
        break;
      case Types.BIGINT:
        type = TTypeId.BIGINT_TYPE;
        break;
      case Types.REAL:
        type = TTypeId.FLOAT_TYPE;
        break;
      case Types.FLOAT:
      case Types.DOUBLE:
        type = TTypeId.DOUBLE_TYPE;
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
        type = TTypeId.DECIMAL_TYPE;
        break;
      case Types.DATE:
        type = TTypeId.DATE_TYPE;
        break;
      case Types.TIMESTAMP:
        type = TTypeId.TIMESTAMP_TYPE;
        break;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.BLOB:
        type = TTypeId.BINARY_TYPE;
        break;
      case Types.CHAR:
        type = TTypeId.CHAR_TYPE;
        break;
      case Types.NULL:
        type = TTypeId.NULL_TYPE;
        break;
      default:
        type = TTypeId.STRING_TYPE;
    }
    TTypeDesc typeDesc = new TTypeDesc(List.of(TTypeEntry.primitiveEntry(new TPrimitiveTypeEntry(type))));
    return new TColumnDesc(name, typeDesc, position);
  }

  @Override
  public TGetOperationStatusResp GetOperationStatus(TGetOperationStatusReq request) {
    try {
      Operation operation = operation(request.getOperationHandle());
      TGetOperationStatusResp response = new TGetOperationStatusResp(ok());
      response.setOperationState(operation.m_state);
      response.setErrorMessage(operation.m_error);
      response.setSqlState(operation.m_sqlState);
      return response;
    } catch (SQLException e) {
      return new TGetOperationStatusResp(error(e));
    }
  }

  @Override
  public TCancelOperationResp CancelOperation(TCancelOperationReq request) {
    try {
      Operation operation = operation(request.getOperationHandle());
      synchronized (operation) {
        if (TOperationState.RUNNING_STATE == operation.m_state) {
          operation.m_state = TOperationState.CANCELED_STATE;
        }
      }
      if (null != operation.m_statement) {
        operation.m_statement.cancel();
      }
      return new TCancelOperationResp(ok());
    } catch (SQLException e) {
      return new TCancelOperationResp(error(e));
    }
  }

  @Override
  public TCloseOperationResp CloseOperation(TCloseOperationReq request) {
    try {
      Operation operation = operation(request.getOperationHandle());
      m_operations.remove(ByteBuffer.wrap(request.getOperationHandle().getOperationId().getGuid()));
      if (null != operation.m_statement) {
        operation.m_statement.close();
      }
      return new TCloseOperationResp(ok());
    } catch (SQLException e) {
      return new TCloseOperationResp(error(e));
    }
  }

  @Override
  public TGetResultSetMetadataResp GetResultSetMetadata(TGetResultSetMetadataReq request) {
    try {
      TGetResultSetMetadataResp response = new TGetResultSetMetadataResp(ok());
      response.setSchema(new TTableSchema(operation(request.getOperationHandle()).m_columns));
      return response;
    } catch (SQLException e) {
      return new TGetResultSetMetadataResp(error(e));
    }
  }

  /**
   * Gives up to maxRows of the next rows, column by column.
   */
  @Override
  public TFetchResultsResp FetchResults(TFetchResultsReq request) {
    // The request's orientation and fetch type are ignored. So FETCH_FIRST does not rewind, and a
    // request for operation logs gets result rows. A real HiveServer2 honours both.
    try {
      Operation operation = operation(request.getOperationHandle());
      List<Object[]> rows = new ArrayList<>();
      synchronized (operation) {
        int width = operation.m_columns.size();
        while (rows.size() < request.getMaxRows()) {
          if (null != operation.m_rows && operation.m_nextRow < operation.m_rows.size()) {
            rows.add(operation.m_rows.get(operation.m_nextRow++));
          } else if (null != operation.m_resultSet && operation.m_resultSet.next()) {
            Object[] row = new Object[width];
            for (int i = 0; i < width; i++) {
              row[i] = operation.m_resultSet.getObject(i + 1);
            }
            rows.add(row);
          } else {
            break;
          }
        }
      }
      TFetchResultsResp response = new TFetchResultsResp(ok());
      response.setHasMoreRows(rows.size() == request.getMaxRows());
      response.setResults(toRowSet(operation.m_columns, rows));
      return response;
    } catch (SQLException e) {
      return new TFetchResultsResp(error(e));
    }
  }

  private static TRowSet toRowSet(List<TColumnDesc> columns, List<Object[]> rows) {
    TRowSet rowSet = new TRowSet(0, new ArrayList<>());
    for (int c = 0; c < columns.size(); c++) {
      BitSet nulls = new BitSet();
      List<Object> values = new ArrayList<>();
      TTypeId type = columns.get(c).getTypeDesc().getTypes().get(0).getPrimitiveEntry().getType();
      for (int r = 0; r < rows.size(); r++) {
        Object value = rows.get(r)[c];
        nulls.set(r, null == value);
        values.add(toValue(type, value));
      }
      ByteBuffer nullBytes = ByteBuffer.wrap(nulls.toByteArray());
      rowSet.addToColumns(toColumn(type, values, nullBytes));
    }
    return rowSet;
  }

  private static Object toValue(TTypeId type, Object value) {
    switch (type) {
      case BOOLEAN_TYPE:
        return null == value ? false : value;
      case TINYINT_TYPE:
        return null == value ? (byte) 0 : ((Number) value).byteValue();
      case SMALLINT_TYPE:
        return null == value ? (short) 0 : ((Number) value).shortValue();
      case INT_TYPE:
        return null == value ? 0 : ((Number) value).intValue();
      case BIGINT_TYPE:
        return null == value ? 0L : ((Number) value).longValue();
      case FLOAT_TYPE:
      case DOUBLE_TYPE:
        return null == value ? 0.0 : ((Number) value).doubleValue();
      case BINARY_TYPE:
        return ByteBuffer.wrap(null == value ? new byte[0] : (byte[]) value);
      default:
        return null == value ? "" : value.toString();
    }
  }

  @SuppressWarnings("unchecked")
  private static TColumn toColumn(TTypeId type, List<?> values, ByteBuffer nulls) {
    switch (type) {
      case BOOLEAN_TYPE:
        return TColumn.boolVal(new TBoolColumn((List<Boolean>) values, nulls));
      case TINYINT_TYPE:
        return TColumn.byteVal(new TByteColumn((List<Byte>) values, nulls));
      case SMALLINT_TYPE:
        return TColumn.i16Val(new TI16Column((List<Short>) values, nulls));
      case INT_TYPE:
        return TColumn.i32Val(new TI32Column((List<Integer>) values, nulls));
      case BIGINT_TYPE:
        return TColumn.i64Val(new TI64Column((List<Long>) values, nulls));
      case FLOAT_TYPE:
      case DOUBLE_TYPE:
        return TColumn.doubleVal(new TDoubleColumn((List<Double>) values, nulls));
      case BINARY_TYPE:
        return TColumn.binaryVal(new TBinaryColumn((List<ByteBuffer>) values, nulls));
      default:
        return TColumn.stringVal(new TStringColumn((List<String>) values, nulls));
    }
  }

  /**
   * Registers a finished metadata operation whose rows are the given string columns of the rows
   * of a JDBC metadata result.
   */
  private TOperationHandle metadataOperation(ResultSet resultSet, String... columns) throws SQLException {
    Operation operation = new Operation();
    operation.m_rows = new ArrayList<>();
    for (int i = 0; i < columns.length; i++) {
      operation.m_columns.add(column(columns[i], Types.VARCHAR, i + 1));
    }
    while (resultSet.next()) {
      if ("information_schema".equalsIgnoreCase(resultSet.getString(columns.length > 1 ? 2 : 1))) {
        continue;
      }
      Object[] row = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        row[i] = resultSet.getString(columns[i]);
      }
      if (columns.length > 3 && "BASE TABLE".equals(row[3])) {
        row[3] = "TABLE";
      }
      operation.m_rows.add(row);
    }
    operation.m_state = TOperationState.FINISHED_STATE;
    // Catalog and schema results are registered with the GET_TABLES operation type as well,
    // whereas a real HiveServer2 tags them GET_CATALOGS and GET_SCHEMAS.
    return register(operation, TOperationType.GET_TABLES, true);
  }

  @Override
  public TGetCatalogsResp GetCatalogs(TGetCatalogsReq request) {
    try {
      TGetCatalogsResp response = new TGetCatalogsResp(ok());
      response.setOperationHandle(metadataOperation(session(request.getSessionHandle()).getMetaData().getCatalogs(), "TABLE_CAT"));
      return response;
    } catch (SQLException e) {
      return new TGetCatalogsResp(error(e));
    }
  }

  @Override
  public TGetSchemasResp GetSchemas(TGetSchemasReq request) {
    try {
      TGetSchemasResp response = new TGetSchemasResp(ok());
      response.setOperationHandle(metadataOperation(session(request.getSessionHandle()).getMetaData()
          .getSchemas(request.getCatalogName(), request.getSchemaName()), "TABLE_SCHEM", "TABLE_CATALOG"));
      return response;
    } catch (SQLException e) {
      return new TGetSchemasResp(error(e));
    }
  }

  @Override
  public TGetTablesResp GetTables(TGetTablesReq request) {
    try {
      TGetTablesResp response = new TGetTablesResp(ok());
      // The requested table types are not passed on (null is given), so tables of every type come
      // back. A real HiveServer2 filters by the types the request lists.
      response.setOperationHandle(metadataOperation(session(request.getSessionHandle()).getMetaData()
          .getTables(request.getCatalogName(), request.getSchemaName(), request.getTableName(), null),
          "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"));
      return response;
    } catch (SQLException e) {
      return new TGetTablesResp(error(e));
    }
  }

  @Override
  public TGetDelegationTokenResp GetDelegationToken(TGetDelegationTokenReq request) {
    // A token is issued to any owner with no check of how the caller authenticated. A real
    // HiveServer2 hands out delegation tokens only under Kerberos authentication and returns an
    // error otherwise.
    String token = UUID.randomUUID().toString();
    m_tokens.put(token, request.getOwner());
    TGetDelegationTokenResp response = new TGetDelegationTokenResp(ok());
    response.setDelegationToken(token);
    return response;
  }

  @Override
  public TRenewDelegationTokenResp RenewDelegationToken(TRenewDelegationTokenReq request) {
    return new TRenewDelegationTokenResp(m_tokens.containsKey(request.getDelegationToken()) ? ok()
        : error(new SQLException("Unknown delegation token " + request.getDelegationToken(), "HY000")));
  }

  @Override
  public TCancelDelegationTokenResp CancelDelegationToken(TCancelDelegationTokenReq request) {
    return new TCancelDelegationTokenResp(null != m_tokens.remove(request.getDelegationToken()) ? ok()
        : error(new SQLException("Unknown delegation token " + request.getDelegationToken(), "HY000")));
  }

  /**
   * A real HiveServer2 answers GetTypeInfo, GetTableTypes, GetColumns, GetFunctions,
   * GetPrimaryKeys, GetCrossReference, GetQueryId and SetClientInfo, but here each of them throws
   * this TException.
   */
  private static TException unsupported() {
    return new TException("Not supported by the HiveServer2 stand-in");
  }

  @Override
  public TGetTypeInfoResp GetTypeInfo(TGetTypeInfoReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetTableTypesResp GetTableTypes(TGetTableTypesReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetColumnsResp GetColumns(TGetColumnsReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetFunctionsResp GetFunctions(TGetFunctionsReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetPrimaryKeysResp GetPrimaryKeys(TGetPrimaryKeysReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetCrossReferenceResp GetCrossReference(TGetCrossReferenceReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TGetQueryIdResp GetQueryId(TGetQueryIdReq request) throws TException {
    throw unsupported();
  }

  @Override
  public TSetClientInfoResp SetClientInfo(TSetClientInfoReq request) throws TException {
    throw unsupported();
  }
}
