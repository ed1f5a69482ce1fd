/*
 * Tests getTables filtering and delegation tokens through connections from
 * BehindLicenceCheck.connect, each opened with its own settings suffix. createTables runs once
 * before any test and builds the schemas, tables, view and comment that the getTables cases
 * filter. tables opens a fresh connection for each query and flattens every row into
 * catalog/schema/name/type/remarks. The token test gets, renews and cancels a token, then expects
 * a renewal to fail.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import com.amazon.hiveserver2.hivecommon.core.IHadoopConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * getTables and delegation tokens against the stand-in, behind the licence check.
 */
public class MetadataTest {
  @BeforeClass
  public static void createTables() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      // The setup is one ;-separated text. Schemas a_b and axb let a later case tell an unescaped
      // _ from an escaped one.
      connection.createStatement().execute("CREATE SCHEMA sch1; CREATE SCHEMA sch2; CREATE SCHEMA other;"
          + "CREATE TABLE sch1.t1 (a INT); CREATE TABLE sch1.tab (a INT); CREATE TABLE sch2.t2 (a INT);"
          + "CREATE VIEW sch2.t3 AS SELECT 1 AS a; CREATE TABLE other.t4 (a INT);"
          + "CREATE SCHEMA a_b; CREATE SCHEMA axb; CREATE TABLE a_b.t2 (a INT); CREATE TABLE axb.t1 (a INT); COMMENT ON TABLE sch1.t1 IS 'first'");
    }
  }

  private static List<String> tables(String settings, String catalog, String schema, String table, String... types)
      throws Exception {
    try (Connection connection = BehindLicenceCheck.connect(settings, null, null)) {
      // An empty types array becomes null, which JDBC's getTables reads as every table type.
      ResultSet rs = connection.getMetaData().getTables(catalog, schema, table, types.length == 0 ? null : types);
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
        // Columns 3 to 5 are TABLE_NAME, TABLE_TYPE and REMARKS, so a row reads like
        // cat/sch1/t1/TABLE/first.
        rows.add(rs.getString("TABLE_CAT") + "/" + rs.getString("TABLE_SCHEM") + "/" + rs.getString(3) + "/"
            + rs.getString(4) + "/" + rs.getString(5));
      }
      return rows;
    }
  }

  @Test
  public void getTablesListsTheMatchingTables() throws Exception {
    // The catalog is read from the row of schema other, so the expected rows use whatever catalog
    // the server reports.
    String catalog = tables("", null, "other", "%").get(0).split("/")[0];
    List<String> expected = List.of(catalog + "/sch1/t1/TABLE/first", catalog + "/sch2/t2/TABLE/null",
        catalog + "/sch2/t3/VIEW/null");
    // sch% keeps sch1 and sch2 and drops other; t_ keeps t1, t2 and t3 and drops tab, which has
    // three characters.
    assertEquals(expected, tables("", null, "sch%", "t_"));
    // The same rows are expected with PushdownCatalogFunctionFilters=0 as without it.
    assertEquals(expected, tables(";PushdownCatalogFunctionFilters=0", null, "sch%", "t_"));
    assertEquals(expected.subList(0, 1), tables(";PushdownCatalogFunctionFilters=0", null, "sch1", "t_"));
    assertEquals(expected.subList(2, 3), tables(";PushdownCatalogFunctionFilters=0", null, "sch_", "t%", "VIEW"));
    // With CatalogSchemaSwitch=1, sch1 is given as the catalog and the schema column reads null.
    assertEquals(List.of("sch1/null/t1/TABLE/first"), tables(";CatalogSchemaSwitch=1", "sch1", null, "t_"));
    // \_ matches only a literal underscore, and no schema is named sch_, so no rows come back.
    assertEquals(List.of(), tables("", null, "sch\\_", "%"));
    assertEquals(List.of(catalog + "/a_b/t2/TABLE/null"), tables(";PushdownCatalogFunctionFilters=0", null, "a\\_b", "%"));
    // An unescaped _ also matches the x of axb.
    assertEquals(List.of(catalog + "/a_b/t2/TABLE/null", catalog + "/axb/t1/TABLE/null"),
        tables(";PushdownCatalogFunctionFilters=0", null, "a_b", "%"));
  }

  @Test
  public void delegationTokensAreGotRenewedAndCancelled() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      IHadoopConnection hadoop = (IHadoopConnection) connection;
      String token = hadoop.getDelegationToken("owner", "renewer");
      hadoop.renewDelegationToken(token);
      hadoop.cancelDelegationToken(token);
      try {
        // A token that has been cancelled must be refused on renewal.
        hadoop.renewDelegationToken(token);
        fail();
      } catch (SQLException e) {
        assertTrue(e.getMessage().contains("Delegation token request refused"));
      }
    }
  }
}
