package com.dalnorex.pipeline.common.dal

import akka.actor.{Actor, ActorSystem, Props}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.testkit.TestConfig
import org.junit.{After, Before}
import stubs.sqlserver.SqlServerStandIn

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Promise}

/** Starts the SQL Server stand-in and an actor system around each test. */
abstract class SqlServerTestBase {
  implicit val ec: ExecutionContext = ExecutionContext.global
  var server: SqlServerStandIn = _
  var system: ActorSystem = _

  @Before def startSqlServer(): Unit = {
    server = SqlServerStandIn.start(0)
    system = ActorSystem("test")
  }

  /** Waits for the actors' postStop, which closes the repositories' named pools that the next test reopens. */
  @After def stopSqlServer(): Unit = {
    Await.result(system.terminate(), 10.seconds)
    server.stop()
  }

  def connectionString(database: String) = s"Server=127.0.0.1,${server.port};Database=$database;User Id=processor;Password=processor"

  /** The program's CSV settings, pointed at the stand-in, with a one-second credit deduction interval. */
  def configuration: Configuration = TestConfig.fromCsv(
    "Global.RecordingsRepositoryConnectionString" -> connectionString("Recordings"),
    "Global.AdministrationRepositoryConnectionString" -> connectionString("Administration"),
    "Processor.ProjectCreditsDeductionUpdateIntervalInSeconds" -> "1")

  /** Runs a parameterised statement on the stand-in's database once per row (once if none are given). */
  def seed(sql: String, rows: Seq[Any]*): Unit = {
    val connection = server.h2Connection()
    try {
      val statement = connection.prepareStatement(sql)
      for (row <- if (rows.isEmpty) Seq(Nil) else rows) {
        for ((value, i) <- row.zipWithIndex) statement.setObject(i + 1, value)
        statement.executeUpdate()
      }
    } finally connection.close()
  }

  def seedCredits(projectsAndCredits: (Int, Int)*): Unit =
    seed("INSERT INTO ProjectCredits (ProjectId, Credits) VALUES (?, ?)", projectsAndCredits.map(p => Seq(p._1, p._2)): _*)

  /** Starts `child` under a parent that completes the returned promise with the first message the child sends it. */
  def startUnderParent(child: Props): Promise[Any] = {
    val firstMessage = Promise[Any]()
    system.actorOf(Props(new Actor {
      context.actorOf(child)
      def receive = { case message => firstMessage.trySuccess(message) }
    }))
    firstMessage
  }
}
