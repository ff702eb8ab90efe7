/*
 * Checks how SQL Server connection strings become a JDBC URL, a user and a password.
 */
package com.dalnorex.pipeline.common.utils

import org.junit.Assert._
import org.junit.Test

class SqlServerConnectionStringParserTest extends SqlServerConnectionStringParser {

  @Test def connectionStringsBecomeJdbcUrlUserAndPassword(): Unit = {
    // The password keeps its own equals sign, and the trailing semicolon adds nothing.
    assertEquals(("jdbc:sqlserver://db.local:1433;databaseName=Recordings", "processor", "p=w"),
      parseSqlServerConnectionString("Server=db.local,1433;Database=Recordings;User Id=processor;Password=p=w;"))
    // Spaced keys and their alias names give the same parts, and a server without a port gives a
    // URL without one.
    assertEquals(("jdbc:sqlserver://db.local;databaseName=Admin", "sa", "pw"),
      parseSqlServerConnectionString("data source = db.local; Initial  Catalog=Admin; UID=sa; PWD=pw"))
    // Missing user and password come back as null, while a missing server makes the parse throw
    // IllegalArgumentException.
    assertEquals(("jdbc:sqlserver://db.local", null, null), parseSqlServerConnectionString("Server=db.local"))
    try { parseSqlServerConnectionString("Database=Recordings"); fail() }
    catch { case _: IllegalArgumentException => () }
  }
}
