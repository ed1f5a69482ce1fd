/*
 * Checks how the drivers refuse connections when no licence file is present. Each test loads the
 * driver classes with Class.forName, then opens URLs through DriverManager, a data source or a
 * driver object. The refusal helper turns each failed connect into its SQLException message. A URL
 * with every setting it needs ends in the licence error, which names a .lic file. A URL missing a
 * required setting is refused earlier, with a message that names what is missing. A URL that
 * cannot be parsed is refused with text containing "could not be read".
 */
package com.amazon.hive.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * The driver as users load it, with no licence file: the settings check, then the licence check.
 */
public class SettingsCheckTest {
  /** The error names the licence file that the code names. */
  private static final Pattern LICENCE = Pattern.compile("\\w+\\.lic\\b");

  /**
   * Returns the error text of a connect that must fail; fail throws an AssertionError, not a
   * SQLException, so a successful connect escapes the catch and fails the test.
   */
  private static String refusal(String url) {
    try {
      DriverManager.getConnection(url, new Properties()).close();
      fail("connected to " + url);
      return null;
    } catch (SQLException e) {
      return e.getMessage();
    }
  }

  @Test
  public void connectEndsInTheLicenceErrorNamingTheFile() throws Exception {
    Class.forName("com.amazon.hive.jdbc.HS2Driver");
    Class.forName("com.amazon.hive.jdbc41.HS2Driver");
    // Both HS2Driver classes are loaded, and DriverManager hands the hive2 URL to whichever one
    // accepts it.
    assertTrue(LICENCE.matcher(refusal("jdbc:hive2://127.0.0.1:1/default")).find());
    // The jdbc:hive sub-protocol needs HS1Driver; the HS2 drivers reject it, as the last test
    // shows.
    Class.forName("com.amazon.hive.jdbc.HS1Driver");
    assertTrue(LICENCE.matcher(refusal("jdbc:hive://127.0.0.1:1/default")).find());
    com.amazon.hive.jdbc41.HS2DataSource dataSource = new com.amazon.hive.jdbc41.HS2DataSource();
    dataSource.setURL("jdbc:hive2://127.0.0.1:1/default");
    try {
      dataSource.getConnection("hive", "secret");
      fail();
    } catch (SQLException e) {
      assertTrue(LICENCE.matcher(e.getMessage()).find());
    }
  }

  @Test
  public void aMissingRequiredSettingIsNamedBeforeAnySession() throws Exception {
    Class.forName("com.amazon.hive.jdbc41.HS2Driver");
    // The missing names come after a colon, comma-separated: no port gives Port, an empty host
    // gives Host, and AuthMech=3 with neither credential gives both UID and PWD.
    assertTrue(refusal("jdbc:hive2://127.0.0.1/default").endsWith(": Port"));
    assertTrue(refusal("jdbc:hive2://:1/default").endsWith(": Host"));
    assertTrue(refusal("jdbc:hive2://h:1/default;AuthMech=3").endsWith(": UID, PWD"));
    assertTrue(refusal("jdbc:hive2://h:1/default;AuthMech=2").endsWith(": UID"));
    assertTrue(refusal("jdbc:hive2://h:1/default;AuthMech=5;UID=u").endsWith(": PWD"));
    assertTrue(refusal("jdbc:hive2://h:1/default;AuthMech=1").endsWith(": KrbHostFQDN, KrbServiceName"));
    assertTrue(refusal("jdbc:hive2://h:1/default;transportMode=http").endsWith(": httpPath"));
    assertTrue(refusal("jdbc:hive2://h:1/default;transportMode=http;AuthMech=3;httpPath=x").endsWith(": UID, PWD"));
    // A mechanism that the driver defaults takes UID and PWD as optional; discovery needs no host.
    assertTrue(LICENCE.matcher(refusal("jdbc:hive2://h:1/default;transportMode=http;httpPath=cli")).find());
    // A zk= URL has no host, yet it still passes the settings check and reaches the licence error.
    assertTrue(LICENCE.matcher(refusal("jdbc:hive2://;zk=127.0.0.1:1/hiveserver2")).find());
    // An AuthMech value the driver does not know is quoted back in the message.
    assertTrue(refusal("jdbc:hive2://h:1/default;AuthMech=9").contains("AuthMech=9"));
  }

  @Test
  public void urlsAreReadByTheirSubProtocol() throws Exception {
    Class.forName("com.amazon.hive.jdbc41.HS2Driver");
    com.amazon.hive.jdbc41.HS2Driver driver = new com.amazon.hive.jdbc41.HS2Driver();
    assertTrue(driver.acceptsURL("jdbc:hive2://h:1"));
    assertFalse(driver.acceptsURL("jdbc:hive://h:1"));
    // As java.sql.Driver requires, connect returns null for a URL the driver does not accept,
    // rather than throwing.
    assertNull(driver.connect("jdbc:hive://h:1", new Properties()));
    // Three unparseable forms: no // after the sub-protocol, a port that is not a number, and a
    // property without =.
    assertTrue(refusal("jdbc:hive2:h:1/default").contains("could not be read"));
    assertTrue(refusal("jdbc:hive2://h:port/default").contains("could not be read"));
    assertTrue(refusal("jdbc:hive2://h:1/default;NoValue").contains("could not be read"));
    assertEquals(1, driver.getMajorVersion());
    assertEquals(0, driver.getMinorVersion());
  }
}
