/*
 * Tests the HiveServer1 side of the driver against a local HiveServer1StandIn. A nested DSI driver
 * subclass is installed so that connections go through it. Then both HS1Driver entry classes and
 * both HS1DataSource classes connect, run statements and list tables, and unsupported calls must
 * come back as errors. A second test builds HiveJDBCTablesMetadataSource on a reflective proxy
 * client to check that, with catalog filter pushdown off, the tables of every schema the client
 * lists are returned.
 */
package com.amazon.hiveserver1.hivecommon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver1.dsi.core.impl.DSIDriverSingleton;
import com.amazon.hiveserver1.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver1.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver1.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver1.hive.core.HiveJDBCConnection;
import com.amazon.hiveserver1.hive.core.HiveJDBCEnvironment;
import com.amazon.hiveserver1.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver1.hivecommon.api.HiveClientFactory;
import com.amazon.hiveserver1.hivecommon.api.IHiveClient;
import com.amazon.hiveserver1.hivecommon.api.IHiveClientFactory;
import com.amazon.hiveserver1.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.amazon.hiveserver1.hivecommon.dataengine.metadata.HiveJDBCTablesMetadataSource;
import com.amazon.hiveserver1.hivecommon.jdbc3.Hive3Statement;
import com.amazon.hiveserver1.hivecommon.querytranslation.HiveJDBCQueryTranslator;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryGenerator;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver1.support.exceptions.ErrorException;
import hivestub.HiveServer1StandIn;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * HS1Driver and HS1DataSource against the HiveServer1 stand-in, behind the licence check.
 */
public class HiveServer1Test {
  /** For tests: the HiveServer1 DSI driver, its connections beginning behind the licence check. */
  public static class BehindLicenceCheck extends HiveJDBCCommonDriver {
    /**
     * Passes the same three names to the base class that the HiveServer2 BehindLicenceCheck
     * passes.
     */
    public BehindLicenceCheck() throws ErrorException {
      super("HiveJDBC", "Hive", "com.amazon.hiveserver1.HiveJDBC");
    }

    @Override
    public IEnvironment createEnvironment() {
      // Connections from this environment override connect with only two steps: settings are
      // updated from the request map, then the session is opened.
      return new HiveJDBCEnvironment(this) {
        @Override
        public IConnection createConnection() throws ErrorException {
          return new HiveJDBCConnection(this) {
            @Override
            public void connect(ConnSettingRequestMap requestMap) throws ErrorException {
              updateConnectionSettings(requestMap);
              openSession();
            }
          };
        }
      };
    }

    @Override
    public IHiveClientFactory getClientFactory() {
      return new HiveClientFactory();
    }

    /**
     * Each call returns a new HiveJDBCQueryTranslator, the same class that also serves as the
     * query translator below.
     */
    @Override
    public IQueryGenerator getQueryGenerator() {
      return new HiveJDBCQueryTranslator();
    }

    @Override
    public IQueryTranslator getQueryTranslator() {
      return new HiveJDBCQueryTranslator();
    }
  }

  /**
   * Runs call, fails the test if it returns, and gives back the message of whatever Exception it
   * threw. It catches any Exception, not only SQLException.
   */
  private static String refusal(ThrowingRunnable call) {
    try {
      call.run();
      fail();
      return null;
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  /**
   * Lets the lambdas below throw checked exceptions, which Runnable does not allow.
   */
  private interface ThrowingRunnable {
    void run() throws Exception;
  }

  @Test
  public void hs1ClassesConnectRunStatementsAndListTables() throws Exception {
    // The nested driver is installed before the entry classes load, so both HS1Driver classes
    // connect through it.
    DSIDriverSingleton.initialize(BehindLicenceCheck.class.getName());
    Class.forName("com.amazon.hive.jdbc.HS1Driver");
    Class.forName("com.amazon.hive.jdbc41.HS1Driver");
    // Port 0 takes a free port; the same URL, with RowsFetchedPerBlock=2, is reused by the data
    // sources below.
    String url = "jdbc:hive://127.0.0.1:" + HiveServer1StandIn.start(0).getPort() + "/default;RowsFetchedPerBlock=2";
    try (Connection connection = DriverManager.getConnection(url)) {
      // One execute runs the whole text: the table, a comment on it, a view over it and three
      // rows, the middle row NULL in every column but id. false means the first result is not a
      // result set.
      assertFalse(connection.createStatement().execute("CREATE TABLE t (id INT, name VARCHAR(9), price DECIMAL(5,2),"
          + " ok BOOLEAN, ratio DOUBLE); COMMENT ON TABLE t IS 'one'; CREATE VIEW v AS SELECT id FROM t;"
          + "INSERT INTO t VALUES (1, 'a', 1.25, TRUE, 0.5), (2, NULL, NULL, NULL, NULL), (3, 'c', 3, FALSE, 2)"));
      ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM t ORDER BY id");
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
      assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(3));
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("id"));
      assertEquals("a", rs.getString(2));
      // 1.25 keeps the column's scale of 2.
      assertEquals(new BigDecimal("1.25"), rs.getBigDecimal(3));
      assertTrue(rs.getBoolean(4));
      assertEquals(0.5, rs.getDouble(5), 0);
      // Row 2 has a NULL name, so getString gives null and wasNull reports it.
      assertTrue(rs.next());
      assertNull(rs.getString(2));
      assertTrue(rs.wasNull());
      // Row 3 exists and is the last row.
      assertTrue(rs.next());
      assertFalse(rs.next());
      // Schema pattern def% matches default. JDBC puts the schema in column 2, name in 3, type in
      // 4 and remarks in 5, and orders by type, so the table comes before the view. The remark
      // "one" comes from COMMENT ON.
      rs = connection.getMetaData().getTables(null, "def%", "%", null);
      assertTrue(rs.next());
      assertEquals("default/t/TABLE/one", rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4) + "/" + rs.getString(5));
      assertTrue(rs.next());
      assertEquals("v/VIEW", rs.getString(3) + "/" + rs.getString(4));
      assertTrue(refusal(() -> connection.createStatement().executeQuery("SELECT nothing FROM t")).contains("Error running query"));
      // On this connection the delegation-token call is refused with "Unsupported operation".
      assertTrue(refusal(() -> ((IHadoopConnection) connection).getDelegationToken("a", "b")).contains("Unsupported operation"));
      // Asynchronous execution is refused as well on HiveServer1.
      assertTrue(refusal(() -> ((Hive3Statement) connection.createStatement()).executeAsync("SELECT 1")).contains("Unsupported"));
    }
    // Both data source classes, set to the same URL, connect as user u with password p and see the
    // three rows inserted above, since they reach the same server.
    for (com.amazon.hive.hs1.common.HS1CommonDataSource dataSource : new com.amazon.hive.hs1.common.HS1CommonDataSource[] {
        new com.amazon.hive.jdbc.HS1DataSource(), new com.amazon.hive.jdbc41.HS1DataSource()}) {
      dataSource.setURL(url);
      try (Connection connection = dataSource.getConnection("u", "p")) {
        ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM t");
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
      }
    }
  }

  @Test
  public void withNoSchemaFilterTheTablesOfEverySchemaAreListed() throws Exception {
    // The proxy answers isSwitchRestrict with false and getSchemas with schemas a and b. Every
    // other call gets one TABLE row named t in the schema passed as the first argument.
    IHiveClient client = (IHiveClient) Proxy.newProxyInstance(HiveServer1Test.class.getClassLoader(),
        new Class<?>[] {IHiveClient.class}, (proxy, method, args) -> "isSwitchRestrict".equals(method.getName()) ? false
            : "getSchemas".equals(method.getName()) ? new ArrayList<>(List.of("a", "b"))
            : new ArrayList<>(List.of(new HiveCommonTablesMetadataSourceRow((String) args[0], "t", "TABLE", null))));
    HiveJDBCSettings settings = new HiveJDBCSettings();
    // With pushdown off, exactly two rows are expected, and each tables call yields one row, so
    // the source must list tables once per schema.
    settings.m_pushdownCatalogFunctionFilters = false;
    HiveJDBCTablesMetadataSource source =
        new HiveJDBCTablesMetadataSource(null, Map.of(), new ArrayList<>(), new ArrayList<>(), client, settings);
    // One row for schema a, one for schema b, then the end.
    assertTrue(source.moveToNextRow());
    assertTrue(source.moveToNextRow());
    assertFalse(source.moveToNextRow());
  }
}
