/*
 * Tests asynchronous execution, cancelling and query ids on connections opened through
 * BehindLicenceCheck.connect, whose first argument is appended to the URL. SLOW builds a counting
 * query whose run time grows with the range size filled into %d. The field helper uses reflection
 * to reach the HiveJDBCStatement that an SStatement wraps, for calls that JDBC does not expose.
 * Cancelling is tested in two ways: from a second thread while a query runs, and on the statement
 * before a prepared executor starts. Both end with SQL state HY008.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3ForwardResultSet;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3Statement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.Test;

/**
 * Async execution, cancel and the query id, behind the licence check.
 */
public class AsyncCancelTest {
  /**
   * Counts the values of the range that leave 3 after division by 7; with 20000000 the count is
   * 2857143.
   */
  private static final String SLOW = "SELECT COUNT(*) AS n FROM SYSTEM_RANGE(1, %d) WHERE MOD(\"X\", 7) = 3";

  @Test
  public void executeAsyncReturnsAtOnceAndNextWaitsForTheRows() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect(";AsyncExecPollInterval=20", null, null)) {
      Hive3Statement statement = (Hive3Statement) connection.createStatement();
      long start = System.nanoTime();
      ResultSet rs = statement.executeAsync(String.format(SLOW, 20000000));
      long returned = System.nanoTime() - start;
      assertTrue(rs instanceof Hive3ForwardResultSet);
      assertTrue(rs.next());
      // executeAsync must return in under half the time that passes before the first row arrives.
      // For example, if it returned in 10 ms, next must end after more than 20 ms, so next is what
      // waited.
      assertTrue(returned * 2 < System.nanoTime() - start);
      // findColumn matches "N" to the alias n because JDBC column lookup ignores case, while the
      // label keeps the alias as written.
      assertEquals(2857143, rs.getLong(rs.findColumn("N")));
      assertEquals("n", rs.getMetaData().getColumnLabel(1));
      assertFalse(rs.next());
      // Without async execution, executeQuery gives a result set of another type.
      assertFalse(statement.executeQuery("SELECT 1") instanceof Hive3ForwardResultSet);
      PreparedStatement prepared = connection.prepareStatement("SELECT ? AS v");
      ((com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement) field(prepared, "m_statement")).setAsyncExecution(true);
      prepared.setInt(1, 5);
      ResultSet preparedResult = prepared.executeQuery();
      assertTrue(preparedResult instanceof Hive3ForwardResultSet);
      assertTrue(preparedResult.next());
      assertEquals(5, preparedResult.getInt("v"));
    }
  }

  private static Object field(Object object, String name) throws Exception {
    // getDeclaredField sees only fields declared by the class it is called on, so the lookup names
    // SStatement, the class that declares m_statement, which also works on subclass instances.
    java.lang.reflect.Field field = com.amazon.hiveserver2.jdbc.common.SStatement.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }

  @Test
  public void cancelStopsTheRunningStatementOnTheServer() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      Hive3Statement statement = (Hive3Statement) connection.createStatement();
      // Cancels from another thread after 500 ms, while the main thread is blocked in
      // executeQuery.
      Thread canceller = new Thread(() -> {
        try {
          Thread.sleep(500);
          statement.cancel();
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      canceller.start();
      long start = System.nanoTime();
      try {
        statement.executeQuery(String.format(SLOW, 2000000000));
        fail();
      } catch (SQLException e) {
        assertEquals("HY008", e.getSQLState());
        assertTrue(e.getMessage().contains("cancelled"));
      }
      // A range of 2000000000 would take far longer, so finishing within 5 seconds shows the
      // cancel ended the query.
      assertTrue(System.nanoTime() - start < 5_000_000_000L);
      canceller.join();
      // The statement can be used again once a cancel has ended its query.
      ResultSet rs = statement.executeQuery("SELECT 7");
      assertTrue(rs.next());
      assertEquals(7, rs.getInt(1));
    }
  }

  @Test
  public void aCancelBeforeTheExecutionStartsEndsIt() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement statement =
          (com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement) field(connection.createStatement(), "m_statement");
      com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor executor = statement.createDataEngine().prepare("SELECT 1");
      // The cancel comes after prepare but before execute, so the executor must refuse to start.
      statement.cancel();
      try {
        executor.execute(new com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts(java.util.List.of()), null);
        fail();
      } catch (com.amazon.hiveserver2.dsi.exceptions.OperationCanceledException e) {
        assertEquals("HY008", e.getSQLState());
      }
    }
  }

  @Test
  public void theQueryIdFollowsTheStatementsQueries() throws Exception {
    try (Connection connection = BehindLicenceCheck.connect("", null, null)) {
      Hive3Statement statement = (Hive3Statement) connection.createStatement();
      // The id is null before the first query and changes with each new query.
      assertNull(statement.getYarnATSGuid());
      statement.executeQuery("SELECT 1");
      String first = statement.getYarnATSGuid();
      assertNotNull(first);
      statement.executeQuery("SELECT 2");
      assertNotEquals(first, statement.getYarnATSGuid());
    }
  }
}
