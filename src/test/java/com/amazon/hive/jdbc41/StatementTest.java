/*
 * Exercises the JDBC statement path of HS2Driver against the shared server that
 * BehindLicenceCheck.connect starts. A one-time setup creates table t with one fully typed row and
 * four rows that fill only id and name. The tests then check column types and getters, null
 * handling, column labels under connection settings, prepared-statement binding and quoting, and
 * the messages and states of SQLExceptions from bad queries. Every test opens its own connection
 * with a ;Key=Value suffix and closes it by try-with-resources, and the prepared-statement test
 * adds rows 6 and 7 to the shared table.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statements and prepared statements through Hive3Connection, behind the licence
 * check.
 */
public class StatementTest {
  /**
   * Runs once before any test. The whole text, several statements plus a trailing line comment,
   * goes through a single execute, and false means the first result is not a result set.
   */
  @BeforeClass
  public static void createTable() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      assertFalse(connection.createStatement().execute(
          "CREATE TABLE t (id INT, name VARCHAR(20), price DECIMAL(10,2), ok BOOLEAN, big BIGINT, ratio DOUBLE,"
          + " dt DATE, ts TIMESTAMP, raw VARBINARY(4), small SMALLINT, tiny TINYINT); -- the table\n"
          + "INSERT INTO t VALUES (1, 'a', 1.50, TRUE, 10000000000, 0.5, DATE '2020-01-02',"
          + " TIMESTAMP '2020-01-02 03:04:05', X'0102', 7, 8);"
          + "INSERT INTO t (id, name) VALUES (2, 'b'), (3, 'a'), (4, 'c'), (5, 'a')"));
    }
  }

  @Test
  public void statementsGiveTheRowsAndTypesOfTheServer() throws Exception {
    // RowsFetchedPerBlock=2 is set on this connection, and the five selected rows are more than
    // one block of that size.
    try (Connection connection = BehindLicenceCheck.connect(";RowsFetchedPerBlock=2", null, null)) {
      Statement statement = connection.createStatement();
      // Only row 2 changes, and column big is not checked after row 1, so the update only has to
      // succeed.
      statement.executeUpdate("UPDATE t SET big = 20 WHERE id = 2");
      ResultSet rs = statement.executeQuery("SELECT * FROM t WHERE id <= 5 ORDER BY id");
      ResultSetMetaData metaData = rs.getMetaData();
      assertEquals(11, metaData.getColumnCount());
      int[] types = new int[11];
      for (int i = 0; i < 11; i++) {
        types[i] = metaData.getColumnType(i + 1);
      }
      // VARBINARY(4) is expected back as Types.BINARY, not VARBINARY, while every other column
      // maps to its like-named type.
      assertArrayEquals(new int[] {Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.BOOLEAN, Types.BIGINT,
          Types.DOUBLE, Types.DATE, Types.TIMESTAMP, Types.BINARY, Types.SMALLINT, Types.TINYINT}, types);
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("ID"));
      assertEquals("a", rs.getString(2));
      assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
      assertTrue(rs.getBoolean(4));
      assertEquals(10000000000L, rs.getLong(5));
      assertEquals(0.5, rs.getDouble(6), 0);
      assertEquals(java.sql.Date.valueOf("2020-01-02"), rs.getDate(7));
      // getObject must return a java.sql.Timestamp, because Timestamp.equals is false for any
      // object that is not a Timestamp.
      assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), rs.getObject(8));
      assertArrayEquals(new byte[] {1, 2}, rs.getBytes(9));
      assertEquals(7, rs.getShort(10));
      assertEquals(8, rs.getByte(11));
      int rows = 1;
      // Rows 2 to 5 were inserted with only id and name, so price and tiny are SQL NULL.
      // getBigDecimal gives null and getInt gives 0, and wasNull after each call tells these apart
      // from real values. ++rows checks that the ids run 2, 3, 4, 5 in order.
      while (rs.next()) {
        assertEquals(++rows, rs.getInt(1));
        assertNull(rs.getBigDecimal(3));
        assertTrue(rs.wasNull());
        assertEquals(0, rs.getInt(11));
        assertTrue(rs.wasNull());
      }
      // The filter id <= 5 keeps out rows 6 and 7, which preparedStatementsRunAgainWithOtherValues
      // may already have added whatever order the tests run in.
      assertEquals(5, rows);
      // A query matching nothing still returns a result set, and next is false at once.
      assertFalse(statement.executeQuery("SELECT id FROM t WHERE id > 99").next());
    }
  }

  @Test
  public void expressionColumnsTakeTheServerNamesAndLowercaseOnRequest() throws Exception {
    // COUNT(*) has no alias, so its label comes from the server, while name carries the quoted
    // alias Name. Name 'a' covers ids 1, 3 and 5, hence the count of 3 on the first row.
    String query = "SELECT COUNT(*), name AS \"Name\" FROM t GROUP BY name ORDER BY name";
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      ResultSet rs = connection.createStatement().executeQuery(query);
      assertEquals("COUNT(*)", rs.getMetaData().getColumnLabel(1));
      assertEquals("Name", rs.getMetaData().getColumnLabel(2));
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
    }
    // LowerCaseResultSetColumnName=1 lowercases both the server-made label and the alias: COUNT(*)
    // becomes count(*) and Name becomes name.
    try (Connection connection = BehindLicenceCheck.connect(";LowerCaseResultSetColumnName=1", null, null)) {
      ResultSetMetaData metaData = connection.createStatement().executeQuery(query).getMetaData();
      assertEquals("count(*)", metaData.getColumnLabel(1));
      assertEquals("name", metaData.getColumnName(2));
    }
    // With UseNativeQuery=1 the quoted alias keeps its case in the label, yet getString("name")
    // still finds the column, so lookup by label ignores case.
    try (Connection connection = BehindLicenceCheck.connect(";UseNativeQuery=1", null, null)) {
      ResultSet rs = connection.createStatement().executeQuery("SELECT name AS \"Name\", id FROM t WHERE id = 4");
      assertEquals("Name", rs.getMetaData().getColumnLabel(1));
      assertTrue(rs.next());
      assertEquals("c", rs.getString("name"));
    }
  }

  @Test
  public void preparedStatementsRunAgainWithOtherValues() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      // With 'a' and 1 the first match is id 3; after parameter 2 becomes 3, only id 5 remains.
      PreparedStatement statement = connection.prepareStatement("SELECT id FROM t WHERE name = ? AND id > ? ORDER BY id");
      assertEquals(2, statement.getParameterMetaData().getParameterCount());
      statement.setString(1, "a");
      statement.setInt(2, 1);
      ResultSet rs = statement.executeQuery();
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
      // Only parameter 2 is set again, and parameter 1 keeps 'a' across executions.
      statement.setInt(2, 3);
      rs = statement.executeQuery();
      assertTrue(rs.next());
      assertEquals(5, rs.getInt(1));
      assertFalse(rs.next());
      // After clearParameters nothing is bound, so executing must fail with a message naming
      // parameter 1, the first unbound marker.
      statement.clearParameters();
      try {
        statement.executeQuery();
        fail();
      } catch (SQLException e) {
        assertTrue(e.getMessage().contains("parameter 1"));
      }
      PreparedStatement insert = connection.prepareStatement("INSERT INTO t (id, name) VALUES (?, ?)");
      insert.setInt(1, 6);
      // setNull stores SQL NULL, which is read back below as a null string.
      insert.setNull(2, Types.VARCHAR);
      insert.executeUpdate();
      rs = connection.createStatement().executeQuery("SELECT name FROM t WHERE id = 6");
      assertTrue(rs.next());
      assertNull(rs.getString(1));
      insert.setInt(1, 7);
      // The Java literal is o'hara\x, holding both a single quote and a backslash. Both must
      // survive binding, as an inserted value and as a WHERE parameter, without ending the string
      // or acting as an escape.
      insert.setString(2, "o'hara\\x");
      insert.executeUpdate();
      // Reuses the select with the quoted name and id > 6, so only row 7 can match.
      statement.setString(1, "o'hara\\x");
      statement.setInt(2, 6);
      rs = statement.executeQuery();
      assertTrue(rs.next());
      assertEquals(7, rs.getInt(1));
      rs = connection.createStatement().executeQuery("SELECT name FROM t WHERE id = 7");
      assertTrue(rs.next());
      assertEquals("o'hara\\x", rs.getString(1));
    }
  }

  @Test
  public void errorsOfTheTextAndTheServerComeBackAsSQLExceptions() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      try {
        // An unclosed quote is an error in the text itself, and its message carries the
        // Unterminated wording that splitQueries uses.
        connection.createStatement().executeQuery("SELECT 'abc FROM t");
        fail();
      } catch (SQLException e) {
        assertTrue(e.getMessage().contains("Unterminated quote"));
      }
      try {
        // An unknown column is a server error: the message is wrapped under "Error running query",
        // but the server's SQLSTATE 42S22 (column not found) is kept.
        connection.createStatement().executeQuery("SELECT nothing FROM t");
        fail();
      } catch (SQLException e) {
        assertTrue(e.getMessage().contains("Error running query"));
        assertEquals("42S22", e.getSQLState());
      }
    }
  }
}
