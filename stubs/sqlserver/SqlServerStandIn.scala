// SQL Server stand-in (test code, not shipped): a TDS server on 127.0.0.1 for the mssql-jdbc driver,
// running the SQL on an in-memory H2 database that holds the schema shipped in sql/schema.sql.
// It replaces the SQL Server that SqlCreditRepository and SqlProjectSettingsRepository reach through
// their connection strings. Run: main(Array(port)) (0 = a free port) prints "LISTENING <port>".
package stubs.sqlserver

import java.net.{InetAddress, InetSocketAddress, ServerSocket, Socket, SocketException}
import java.nio.charset.StandardCharsets.UTF_8
import java.sql.{Connection, DriverManager}
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import scala.collection.JavaConverters._
import scala.io.Source

class SqlServerStandIn private (requestedPort: Int) {
  import SqlServerStandIn._

  private val h2Url = s"jdbc:h2:mem:sqlserver-standin-${instances.incrementAndGet()};MODE=MSSQLServer;" +
    "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1"
  private val keeper = DriverManager.getConnection(h2Url)
  loadSchema(keeper)

  private val serverSocket = new ServerSocket()
  serverSocket.setReuseAddress(true)
  serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 1024)

  /** The bound port. */
  val port: Int = serverSocket.getLocalPort

  private val clients = Collections.newSetFromMap(new ConcurrentHashMap[Socket, java.lang.Boolean]())
  private val acceptor = daemon("sqlserver-standin-accept") {
    try {
      while (true) {
        val socket = serverSocket.accept()
        clients.add(socket)
        daemon("sqlserver-standin-client") {
          try new TdsConnection(socket, h2Connection()).serve()
          finally { clients.remove(socket); socket.close() }
        }
      }
    } catch { case _: SocketException => () } // the server socket was closed by stop()
  }

  /** A new connection to the H2 database behind the stand-in (for seeding); the caller closes it. */
  def h2Connection(): Connection = DriverManager.getConnection(h2Url)

  def stop(): Unit = {
    serverSocket.close()
    clients.asScala.foreach(_.close())
    acceptor.join()
    keeper.createStatement().execute("SHUTDOWN")
    keeper.close()
  }
}

object SqlServerStandIn {
  private val instances = new AtomicInteger()
  private val procedureBatch = """(?is)^\s*(--[^\n]*\n\s*)*(CREATE|ALTER)\s+PROC(EDURE)?\b.*""".r

  def start(port: Int): SqlServerStandIn = new SqlServerStandIn(port)

  def main(args: Array[String]): Unit = {
    val server = start(args.headOption.fold(0)(_.toInt))
    println(s"LISTENING ${server.port}")
    server.acceptor.join()
  }

  /** Runs the schema's batches (split on lines that are just GO) except procedures, which are SqlSession's code. */
  private def loadSchema(connection: Connection): Unit = {
    val source = Source.fromInputStream(getClass.getResourceAsStream("/sql/schema.sql"), UTF_8.name)
    val batches = try source.mkString.split("(?im)^\\s*GO\\s*$") finally source.close()
    for (batch <- batches.map(_.trim) if batch.nonEmpty && !procedureBatch.pattern.matcher(batch).matches)
      connection.createStatement().execute(batch)
  }

  private def daemon(name: String)(body: => Unit): Thread = {
    val thread = new Thread(new Runnable { def run(): Unit = body }, name)
    thread.setDaemon(true)
    thread.start()
    thread
  }
}
