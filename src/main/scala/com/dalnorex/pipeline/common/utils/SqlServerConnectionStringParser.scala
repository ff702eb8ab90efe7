package com.dalnorex.pipeline.common.utils

/**
 * Turns an ADO.NET-style SQL Server connection string (`key=value;...`) into what scalikejdbc's
 * ConnectionPool.add takes for the mssql-jdbc driver: `(jdbcUrl, user, password)`.
 *
 * `Server=host,port;Database=db;User Id=u;Password=p` gives
 * `("jdbc:sqlserver://host:port;databaseName=db", "u", "p")`. Keys are case-insensitive; `Data Source`,
 * `Initial Catalog`, `UID` and `PWD` are taken as their usual synonyms. The port and the database are
 * optional; an absent user or password is null. A string without a server throws
 * IllegalArgumentException.
 */
trait SqlServerConnectionStringParser {

  def parseSqlServerConnectionString(connectionString: String): (String, String, String) = {
    val settings: Map[String, String] = connectionString.split(';').toList
      .filter(_.contains('='))
      .map { pair =>
        val (key, value) = pair.splitAt(pair.indexOf('='))
        key.trim.toLowerCase.replaceAll("\\s+", " ") -> value.drop(1).trim
      }.toMap

    def setting(keys: String*): Option[String] = keys.flatMap(settings.get).find(_.nonEmpty)

    val server = setting("server", "data source")
      .getOrElse(throw new IllegalArgumentException("The SQL Server connection string names no server"))
    val hostAndPort = server.split(',').map(_.trim) match {
      case Array(host, port) => s"$host:$port"
      case _ => server
    }
    val database = setting("database", "initial catalog").map(";databaseName=" + _).getOrElse("")

    (s"jdbc:sqlserver://$hostAndPort$database", setting("user id", "uid").orNull, setting("password", "pwd").orNull)
  }
}
