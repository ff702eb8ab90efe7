package com.dalnorex.pipeline.testkit

import akka.actor.FSM.{CurrentState, SubscribeTransitionCallBack, Transition}
import akka.actor.{ActorRef, ActorSystem, Inbox, Props}
import com.dalnorex.pipeline.processor.host.{MainActor, ProcessorActorFactory, ProcessorModule}
import com.google.inject.{Guice, Injector}
import net.codingwell.scalaguice.InjectorExtensions._
import stubs.aerospike.AerospikeStandIn
import stubs.deviceatlas.DeviceAtlasCloudStandIn
import stubs.sqlserver.SqlServerStandIn

import scala.concurrent.duration._

/**
 * Boot's own wiring against the stand-ins on the ports the CSV configuration names (started once
 * for the whole test run) and the services that bin/services starts.
 */
object Program {
  /**
   * The ports must match those the CSV configuration names. seedProject and credits use the SQL
   * Server handle, the second of the returned pair.
   */
  lazy val standIns = {
    val aerospike = AerospikeStandIn.start(3000)
    val sqlServer = SqlServerStandIn.start(1433)
    DeviceAtlasCloudStandIn.start(8089)
    Queues.declare(TestConfig.fromCsv())
    (aerospike, sqlServer)
  }

  /** Gives the project credits and a full-recording configuration, with parameterised statements. */
  def seedProject(projectId: Int, subscriberId: Int, credits: Int): Unit = {
    val connection = standIns._2.h2Connection()
    // Deleting before inserting lets the same project be seeded again, leaving a single row in
    // each table.
    try Seq(
      "DELETE FROM ProjectCredits WHERE ProjectId = ?" -> Seq(projectId),
      "DELETE FROM ProjectRecordingConfiguration WHERE ProjectId = ?" -> Seq(projectId),
      "INSERT INTO ProjectCredits (ProjectId, Credits) VALUES (?, ?)" -> Seq(projectId, credits),
      "INSERT INTO ProjectRecordingConfiguration VALUES (?, ?, 1, 1.0, 0, 1, 1)" -> Seq(projectId, subscriberId)
    ).foreach { case (sql, values) =>
      val statement = connection.prepareStatement(sql)
      // JDBC parameters are numbered from 1, hence i + 1.
      values.zipWithIndex.foreach { case (v, i) => statement.setInt(i + 1, v) }
      statement.executeUpdate()
    } finally connection.close()
  }

  /** The project's credits as the SQL Server stand-in holds them. */
  def credits(projectId: Int): Int = {
    val connection = standIns._2.h2Connection()
    try {
      val statement = connection.prepareStatement("SELECT Credits FROM ProjectCredits WHERE ProjectId = ?")
      statement.setInt(1, projectId)
      val rows = statement.executeQuery()
      // The result of next() is not checked, so for a project with no row getInt throws instead of
      // returning a number.
      rows.next()
      rows.getInt(1)
    } finally connection.close()
  }

  case class Running(injector: Injector, system: ActorSystem, mainActor: ActorRef)

  /** Builds the program as Boot does and waits until MainActor reaches the given state. */
  def start(timeout: FiniteDuration = 60.seconds): Running = {
    standIns
    val injector = Guice.createInjector(new ProcessorModule())
    val system = injector.instance[ActorSystem]
    implicit val longBlockingIoContext = system.dispatchers.lookup("processor.contexts.long-blocking-io")
    val mainActor = system.actorOf(Props(classOf[MainActor], injector, new ProcessorActorFactory(injector)), MainActor.name)
    awaitState(system, mainActor, MainActor.Running, timeout)
    Running(injector, system, mainActor)
  }

  /**
   * Subscribing makes the FSM answer with CurrentState and then a Transition for each change. The
   * loop keeps the latest state until it equals the wanted one. Every receive shares one deadline,
   * so the whole wait, not each message, is bounded by timeout. current starts as null, so at
   * least one message is awaited.
   */
  def awaitState(system: ActorSystem, actor: ActorRef, state: MainActor.State, timeout: FiniteDuration): Unit = {
    val inbox = Inbox.create(system)
    actor.tell(SubscribeTransitionCallBack(inbox.getRef()), inbox.getRef())
    val deadline = timeout.fromNow
    var current: Any = null
    while (current != state) inbox.receive(deadline.timeLeft) match {
      case CurrentState(_, s) => current = s
      case Transition(_, _, s) => current = s
    }
  }
}
