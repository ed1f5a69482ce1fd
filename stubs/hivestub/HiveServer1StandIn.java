package hivestub;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.Schema;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.service.HiveServerException;
import org.apache.hadoop.hive.service.ThriftHive;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessorFactory;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for HiveServer1, not the real server: a ThriftHive server that runs each statement on
 * an in-memory H2 database, one session per connection. It answers execute, getSchema, fetchN and
 * clean, and the metastore calls get_all_databases, get_all_tables and get_table; other calls
 * fail.
 *
 * <p>Start by hand: {@code HiveServer1StandIn <port>}.
 */
public class HiveServer1StandIn {
  private static final AtomicInteger s_databases = new AtomicInteger();

  private final String m_databaseUrl = "jdbc:h2:mem:hs1_" + s_databases.incrementAndGet() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
  private TServer m_server;
  private int m_port;

  /** The calls of one connection's session. */
  private final class Session implements InvocationHandler {
    private final Connection m_connection;
    private ResultSet m_resultSet;
    private final List<FieldSchema> m_schema = new ArrayList<>();

    Session() throws SQLException {
      m_connection = DriverManager.getConnection(m_databaseUrl, "sa", "");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
      try {
        switch (method.getName()) {
          case "execute":
            execute((String) args[0]);
            return null;
          case "getSchema":
            return new Schema(m_schema, Map.of());
          case "fetchN":
            return fetch((Integer) args[0]);
          case "clean":
            m_schema.clear();
            return null;
          case "get_all_databases":
            return names(m_connection.getMetaData().getSchemas(), "TABLE_SCHEM");
          case "get_all_tables":
            return names(m_connection.getMetaData().getTables(null, (String) args[0], "%", null), "TABLE_NAME");
          case "get_table":
            // The Table returned carries only database, name, type and a comment parameter, with
            // no storage descriptor or columns. A missing table raises HiveServerException with
            // SQL state 42S02, whereas the real metastore's get_table throws
            // NoSuchObjectException.
            ResultSet rs = m_connection.getMetaData().getTables(null, (String) args[0], (String) args[1], null);
            if (!rs.next()) {
              throw new SQLException("Table not found: " + args[1], "42S02");
            }
            Table table = new Table();
            table.setDbName((String) args[0]);
            table.setTableName((String) args[1]);
            // Every non-view maps to MANAGED_TABLE, so EXTERNAL_TABLE, which Hive also reports,
            // never appears here.
            table.setTableType("VIEW".equals(rs.getString("TABLE_TYPE")) ? "VIRTUAL_VIEW" : "MANAGED_TABLE");
            table.setParameters(null == rs.getString("REMARKS") ? Map.of() : Map.of("comment", rs.getString("REMARKS")));
            return table;
          default:
            throw new TException("Not supported by the HiveServer1 stand-in: " + method.getName());
        }
      } catch (SQLException e) {
        throw new HiveServerException(e.getMessage(), e.getErrorCode(), e.getSQLState());
      }
    }

    private void execute(String sql) throws SQLException {
      m_schema.clear();
      String[] words = sql.trim().split("\\s+");
      // USE of an unknown database creates it here, where Hive fails the statement instead.
      if (2 == words.length && "USE".equalsIgnoreCase(words[0])) {
        m_connection.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"" + words[1] + "\"");
        m_connection.setSchema(words[1]);
        return;
      }
      Statement statement = m_connection.createStatement();
      if (statement.execute(HiveServer2StandIn.toH2Literals(sql))) {
        m_resultSet = statement.getResultSet();
        ResultSetMetaData metaData = m_resultSet.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          m_schema.add(new FieldSchema(metaData.getColumnLabel(i), hiveType(metaData.getColumnType(i)), null));
        }
      }
    }

    /** Gives up to n rows, each as tab-separated text with NULL for a null value. */
    private List<String> fetch(int n) throws SQLException {
      List<String> rows = new ArrayList<>();
      while (!m_schema.isEmpty() && rows.size() < n && m_resultSet.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= m_schema.size(); i++) {
          row.append(1 == i ? "" : "\t").append(null == m_resultSet.getString(i) ? "NULL" : m_resultSet.getString(i));
        }
        rows.add(row.toString());
      }
      return rows;
    }

    private List<String> names(ResultSet rs, String column) throws SQLException {
      List<String> names = new ArrayList<>();
      while (rs.next()) {
        if (!"information_schema".equals(rs.getString(column)) && !"INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM"))) {
          names.add(rs.getString(column));
        }
      }
      return names;
    }
  }

  private static String hiveType(int sqlType) {
    switch (sqlType) {
      case Types.BOOLEAN:
        return "boolean";
      case Types.TINYINT:
        return "tinyint";
      case Types.SMALLINT:
        return "smallint";
      case Types.INTEGER:
        return "int";
      case Types.BIGINT:
        return "bigint";
      case Types.REAL:
        return "float";
      case Types.FLOAT:
      case Types.DOUBLE:
        return "double";
      case Types.DECIMAL:
      case Types.NUMERIC:
        return "decimal";
      case Types.DATE:
        return "date";
      case Types.TIMESTAMP:
        return "timestamp";
      default:
        return "string";
    }
  }

  /**
   * Starts a stand-in on the loopback port (0 for a free one).
   */
  public static HiveServer1StandIn start(int port) throws Exception {
    HiveServer1StandIn standIn = new HiveServer1StandIn();
    TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
    standIn.m_port = socket.getServerSocket().getLocalPort();
    standIn.m_server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processorFactory(new TProcessorFactory(null) {
      @Override
      public ThriftHive.Processor<ThriftHive.Iface> getProcessor(TTransport transport) {
        try {
          return new ThriftHive.Processor<>((ThriftHive.Iface) Proxy.newProxyInstance(
              HiveServer1StandIn.class.getClassLoader(), new Class<?>[] {ThriftHive.Iface.class}, standIn.new Session()));
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }
    }));
    Thread thread = new Thread(standIn.m_server::serve, "hs1-stand-in");
    thread.setDaemon(true);
    thread.start();
    return standIn;
  }

  public static void main(String[] args) throws Exception {
    System.out.println("HiveServer1 stand-in listening on 127.0.0.1:" + start(Integer.parseInt(args[0])).getPort());
    Thread.currentThread().join();
  }

  public int getPort() {
    return m_port;
  }
}
