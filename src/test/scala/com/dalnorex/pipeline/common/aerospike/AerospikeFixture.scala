/*
 * Holds what the Aerospike tests share in one JVM: a server started lazily, a client adapter on
 * its nodes, and a Configuration whose Aerospike settings sit under "Global." keys. newId makes
 * keys that are unique within a run and carry a creation time. await and failure block for up to
 * ten seconds on a Future.
 */
package com.dalnorex.pipeline.common.aerospike

import java.util.concurrent.atomic.AtomicLong

import akka.agent.Agent
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.identity.LongIdentityProvider
import stubs.aerospike.AerospikeStandIn

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

/** One Aerospike stand-in and one client adapter for all Aerospike tests of the JVM. */
object AerospikeFixture {
  /**
   * Lazy, so the server starts only when a test first touches it, or the adapter that needs its
   * nodes.
   */
  lazy val server: AerospikeStandIn = AerospikeStandIn.start(0)
  lazy val adapter = new AerospikeClientAdapter(AerospikeClientFactory(server.nodes))
  val Namespace = "pipeline"

  /**
   * The session and user-tracking namespaces both use Namespace, the one tests build their keys
   * in.
   */
  lazy val config = Configuration(Agent(Map(
    "AeroSpikeTimeout" -> "1000",
    "AeroSpikeMaxRetries" -> "3",
    "AeroSpikeSleepBetweenRetriesMsec" -> "300",
    "AeroSpikeSessionsNamespace" -> Namespace,
    "AeroSpikeSessionsExpirationMins" -> "60",
    "AeroSpikeUserSessionsExpirationMins" -> "120",
    "AeroSpikeSessionsMaxMessagesPerRecord" -> "2",
    "AeroSpikeUserTrackingNamespace" -> Namespace,
    "AeroSpikeUserTrackingExpirationDays" -> "30",
    "AeroSpikeDDRNamespace" -> "ddr",
    "AeroSpikeDDRUnknownDevicesExpiryDays" -> "7"
  ).map { case (k, v) => s"Global.$k" -> v }), "test", "processor", "")

  /**
   * Fills the low bits of newId, so ids made in the same millisecond still differ.
   */
  private val sequence = new AtomicLong
  /** A fresh id that carries its creation time, as session ids do. */
  def newId(ageMillis: Long = 0): Long =
    ((java.lang.System.currentTimeMillis - ageMillis - LongIdentityProvider.EpochMillis) << LongIdentityProvider.TimeShift) | sequence.incrementAndGet

  /**
   * Rethrows the Future's failure, or a timeout after ten seconds.
   */
  def await[T](f: Future[T]): T = Await.result(f, 10.seconds)
  /**
   * Gives the exception of a failed Future. A Future that succeeded makes failed.get throw.
   */
  def failure(f: Future[_]): Throwable = Await.ready(f, 10.seconds).value.get.failed.get
}
