/*
 * Tests connections made through the HS2 drivers and data sources by checking what reaches the
 * server. lastSession reads the most recent TOpenSessionReq recorded by the HiveServer2StandIn
 * that BehindLicenceCheck uses. That request shows the username, password and configuration the
 * driver sent. dsi uses reflection to reach the HiveJDBCCommonConnection that an SConnection
 * wraps, and reads the server version from its settings. A second HiveServer2StandIn, started for
 * binary transport, checks that the schema in the URL path becomes the session's schema.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.hiveserver2.hive.core.HiveJDBCServerVersion;
import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3Connection;
import hivestub.HiveServer2StandIn;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.apache.hive.service.rpc.thrift.TOpenSessionReq;
import org.junit.Test;

/**
 * Connections through both HS2Driver and HS2DataSource classes, behind the
 * licence check.
 */
public class ConnectTest {
  /**
   * Returns the last recorded request, so it must be called after the connection under test has
   * opened its session; if nothing was recorded, index -1 throws.
   */
  private static TOpenSessionReq lastSession() {
    HiveServer2StandIn standIn = BehindLicenceCheck.standIn();
    return standIn.m_openSessionRequests.get(standIn.m_openSessionRequests.size() - 1);
  }

  private static HiveJDBCCommonConnection dsi(Connection connection) throws Exception {
    java.lang.reflect.Field field = com.amazon.hiveserver2.jdbc.common.SConnection.class.getDeclaredField("m_connection");
    field.setAccessible(true);
    return (HiveJDBCCommonConnection) field.get(connection);
  }

  @Test
  public void hs2DriverConnectsOverSaslAndBinary() throws Exception {
    // DelegationUID goes into the session configuration as hive.server2.proxy.user, while the user
    // and password go into the request's own fields.
    try (Connection connection = BehindLicenceCheck.connect(";DelegationUID=alice", "bob", "secret")) {
      assertTrue(connection instanceof Hive3Connection);
      assertEquals("default", connection.getSchema());
      assertEquals("bob", lastSession().getUsername());
      assertEquals("secret", lastSession().getPassword());
      assertEquals("alice", lastSession().getConfiguration().get("hive.server2.proxy.user"));
      assertEquals(HiveJDBCServerVersion.H_0_14, dsi(connection).getSettings().m_serverVersion);
    }
    Class.forName("com.amazon.hive.jdbc.HS2Driver");
    // Port 0 is passed, so the URL reads the real port back with getPort.
    HiveServer2StandIn binary = HiveServer2StandIn.start(0, "binary", null, null);
    String url = "jdbc:hive2://127.0.0.1:" + binary.getPort() + "/sales;transportMode=binary";
    try (Connection connection = DriverManager.getConnection(url)) {
      assertEquals("sales", connection.getSchema());
      ResultSet rs = connection.createStatement().executeQuery("SELECT CURRENT_SCHEMA");
      rs.next();
      assertEquals("sales", rs.getString(1));
    }
    // Stopped only after the try block has closed its connection.
    binary.stop();
    // With AuthMech=2 only a user is passed; ConnSchema sets the schema when the URL has no
    // database path.
    try (Connection connection = BehindLicenceCheck.connect(";ConnSchema=other;AuthMech=2", "carol", null)) {
      assertEquals("other", connection.getSchema());
      assertEquals("carol", lastSession().getUsername());
    }
  }

  @Test
  public void hs2DataSourcesConnect() throws Exception {
    // Connects once through BehindLicenceCheck before the data sources use its url().
    BehindLicenceCheck.connect("", null, null).close();
    // Runs the same checks for both HS2DataSource classes through their common parent.
    for (com.amazon.hive.hs2.common.HS2CommonDataSource dataSource : new com.amazon.hive.hs2.common.HS2CommonDataSource[] {
        new com.amazon.hive.jdbc.HS2DataSource(), new HS2DataSource()}) {
      dataSource.setURL(BehindLicenceCheck.url());
      try (Connection connection = dataSource.getConnection()) {
        // With no credentials given, the session goes out under the user hive.
        assertEquals("hive", lastSession().getUsername());
      }
      try (Connection connection = dataSource.getConnection("dave", "pw")) {
        assertEquals("dave", lastSession().getUsername());
        assertEquals("pw", lastSession().getPassword());
      }
    }
  }

  @Test
  public void databaseMetaDataGivesTheDriverIdentity() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      DatabaseMetaData metaData = connection.getMetaData();
      // The identity reported here matches the driver's version numbers, 1 and 0, that
      // SettingsCheckTest checks.
      assertEquals("HiveJDBC", metaData.getDriverName());
      assertEquals("01.00.05.1007", metaData.getDriverVersion());
      assertEquals(1, metaData.getDriverMajorVersion());
      assertEquals(0, metaData.getDriverMinorVersion());
    }
  }
}
