/*
 * Checks that HS2Driver connections run a query over HTTP, HTTPS and TLS-wrapped SASL to local
 * HiveServer2StandIn servers, and that ZooKeeper discovery finds a server registered under a
 * namespace. Setup installs the DSI driver, loads HS2Driver and uses the JDK keytool to make a
 * self-signed localhost certificate in a PKCS12 key store, plus a trust store holding that
 * certificate. The TLS servers use the key store, and clients name the trust store in their URLs.
 * Each case goes through query, which expects SELECT 42 to return 42, or through refusal, which
 * expects a failure and returns its message.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import hivestub.HiveServer2StandIn;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP, SSL and ZooKeeper discovery against the stand-in, behind the licence check.
 */
public class TransportTest {
  /**
   * Paths of the PKCS12 stores made in makeStores, both with the password changeit.
   */
  private static String s_keyStore;
  private static String s_trustStore;

  /**
   * Runs keytool from the running JDK's java.home with the given arguments and fails the test
   * unless it exits with 0.
   */
  private static void keytool(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = System.getProperty("java.home") + "/bin/keytool";
    System.arraycopy(args, 0, command, 1, args.length);
    assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
  }

  @BeforeClass
  public static void makeStores() throws Exception {
    // install comes before HS2Driver loads, so that driver's connections go through
    // BehindLicenceCheck.
    BehindLicenceCheck.install();
    Class.forName("com.amazon.hive.jdbc41.HS2Driver");
    File folder = Files.createTempDirectory("stores").toFile();
    s_keyStore = new File(folder, "server.p12").getPath();
    s_trustStore = new File(folder, "trust.p12").getPath();
    String certificate = new File(folder, "server.cer").getPath();
    // The certificate names localhost in both its CN and its DNS SAN, and names no IP address; the
    // host-name cases below depend on this.
    keytool("-genkeypair", "-alias", "hs2", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
        "-validity", "2", "-keystore", s_keyStore, "-storetype", "PKCS12", "-storepass", "changeit");
    // The exported certificate is then imported into the trust store as a trusted entry.
    keytool("-exportcert", "-alias", "hs2", "-keystore", s_keyStore, "-storepass", "changeit", "-file", certificate);
    keytool("-importcert", "-noprompt", "-alias", "hs2", "-file", certificate, "-keystore", s_trustStore,
        "-storetype", "PKCS12", "-storepass", "changeit");
  }

  /**
   * Opens a connection for the URL, runs SELECT 42 and returns column 1; try-with-resources closes
   * the connection even when a step throws.
   */
  private static int query(String url) throws SQLException {
    try (Connection connection = DriverManager.getConnection(url)) {
      ResultSet rs = connection.createStatement().executeQuery("SELECT 42");
      rs.next();
      return rs.getInt(1);
    }
  }

  /**
   * Expects query to throw SQLException and returns its message; if query returns normally, fail
   * reports the URL.
   */
  private static String refusal(String url) {
    try {
      query(url);
      fail(url);
      return null;
    } catch (SQLException e) {
      return e.getMessage();
    }
  }

  @Test
  public void httpAndSslCarryTheSession() throws Exception {
    // Port 0 takes a free port, read back with getPort. The plain HTTP server keeps each
    // OpenSession request, so the UID from the URL can be checked as the session's user.
    HiveServer2StandIn http = HiveServer2StandIn.start(0, "http", null, null);
    assertEquals(42, query("jdbc:hive2://127.0.0.1:" + http.getPort() + "/default;transportMode=http;httpPath=cliservice;UID=ann;PWD=pw"));
    assertEquals("ann", http.m_openSessionRequests.get(0).getUsername());
    // The same HTTP transport wrapped in TLS with the generated key store; here httpPath begins
    // with a slash, unlike the case above.
    HiveServer2StandIn https = HiveServer2StandIn.start(0, "http", s_keyStore, "changeit");
    assertEquals(42, query("jdbc:hive2://localhost:" + https.getPort() + "/default;transportMode=http;httpPath=/cliservice;ssl=1;"
        + "SSLTrustStore=" + s_trustStore + ";SSLTrustStorePwd=changeit"));
    // SASL over TLS on a third server; this URL is reused below with different trust settings.
    String sasl = "jdbc:hive2://localhost:" + HiveServer2StandIn.start(0, "sasl", s_keyStore, "changeit").getPort() + "/default;ssl=1";
    assertEquals(42, query(sasl + ";SSLTrustStore=" + s_trustStore + ";SSLTrustStorePwd=changeit"));
    // AllowSelfSignedCerts=1 connects without naming any trust store.
    assertEquals(42, query(sasl + ";AllowSelfSignedCerts=1"));
    // With neither a trust store nor self-signed allowance, the certificate is not trusted and the
    // failure surfaces as "Communication link failure".
    assertTrue(refusal(sasl).contains("Communication link failure"));
    String byAddress = sasl.replace("localhost", "127.0.0.1") + ";SSLTrustStore=" + s_trustStore + ";SSLTrustStorePwd=changeit";
    assertTrue(refusal(byAddress).contains("Communication link failure"));
    // Either AllowAllHostNames=1 or CAIssuedCertNamesMismatch=1 lets the same URL connect despite
    // the name mismatch.
    assertEquals(42, query(byAddress + ";AllowAllHostNames=1"));
    assertEquals(42, query(byAddress + ";CAIssuedCertNamesMismatch=1"));
  }

  @Test
  public void zookeeperDiscoveryFindsTheServer() throws Exception {
    File data = Files.createTempDirectory("zk").toFile();
    // Starts an in-process ZooKeeper server on a free port with at most 10 client connections.
    // Data and log share one temp folder, and the tick time is 2000 ms.
    ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
    factory.startup(new ZooKeeperServer(data, data, 2000));
    String ensemble = "127.0.0.1:" + factory.getLocalPort();
    ZooKeeper zooKeeper = new ZooKeeper(ensemble, 10000, event -> { });
    // /hs2 receives one server entry below, while /empty stays without children for the failing
    // case.
    zooKeeper.create("/hs2", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
    zooKeeper.create("/empty", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
    int port = HiveServer2StandIn.start(0, "sasl", null, null).getPort();
    // The ephemeral sequential node's name carries serverUri=host:port, which tells the driver
    // where to connect; ZooKeeper appends a sequence number after "sequence=".
    zooKeeper.create("/hs2/serverUri=127.0.0.1:" + port + ";version=stand-in;sequence=", new byte[0],
        ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
    // The URL has no host, only zk= followed by the ensemble and the namespace.
    assertEquals(42, query("jdbc:hive2://;zk=" + ensemble + "/hs2"));
    // A namespace with no server nodes gives the "No server found through ZooKeeper" error.
    assertTrue(refusal("jdbc:hive2://;zk=" + ensemble + "/empty").contains("No server found through ZooKeeper"));
    zooKeeper.close();
    factory.shutdown();
  }
}
