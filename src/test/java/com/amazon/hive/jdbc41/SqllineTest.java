/*
 * Runs sqlline end to end over HS2Driver: a script that creates, fills and queries a table and
 * then lists tables goes through SqlLine.begin, with output and error streams written to one
 * buffer. The test then checks that the rows and the table listing appear and that no "does not
 * support" message was printed.
 */
package com.amazon.hive.jdbc41;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.hiveserver2.hivecommon.core.BehindLicenceCheck;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import sqlline.SqlLine;

/**
 * sqlline, the host program, runs statements and lists tables, behind the licence
 * check.
 */
public class SqllineTest {
  @Test
  public void sqllineRunsStatementsAndListsTables() throws Exception {
    // Opening and closing one connection installs the DSI driver, loads HS2Driver and starts the
    // server once, so url() below has a port to return.
    BehindLicenceCheck.connect("", null, null).close();
    Path script = Files.createTempFile("sqlline", ".sql");
    Files.writeString(script, "create table pets (id int, name varchar(20));\n"
        + "insert into pets values (1, 'rex'), (2, 'tom');\nselect * from pets order by id;\n!tables\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    SqlLine sqlLine = new SqlLine();
    sqlLine.setOutputStream(output);
    sqlLine.setErrorStream(output);
    // With -f naming the script and an empty input stream, sqlline reads only the file and gets no
    // typed input.
    sqlLine.begin(new String[] {"-d", "com.amazon.hive.jdbc41.HS2Driver", "-u", BehindLicenceCheck.url(), "-n",
        "hive", "-p", "", "-f", script.toString(), "--maxWidth=200"}, new ByteArrayInputStream(new byte[0]), false);
    String text = output.toString();
    // (?s) lets .* cross line breaks, so rex must come before tom, as order by id gives, followed
    // later by a listing row whose cell reads " pets ".
    assertTrue(text, text.matches("(?s).*\\brex\\b.*\\btom\\b.*\\| pets .*"));
    assertFalse(text, text.contains("does not support"));
  }
}
