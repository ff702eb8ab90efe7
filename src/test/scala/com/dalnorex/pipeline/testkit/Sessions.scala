/*
 * Writes SampleSession sessions into the repository, publishes the PreProcess message the program
 * consumes, and polls the configured queues. Each broker call opens and closes its own connection
 * through Queues.withChannel, and the companion's eventually does the polling here and in the
 * tests.
 */
package com.dalnorex.pipeline.testkit

import com.dalnorex.pipeline.common.aerospike.AerospikeFixture
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepository
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionMetadata

import scala.concurrent.duration._

/** Sessions as the collector hands them to the program, and what the program's queues then hold. */
class Sessions(config: Configuration, repository: SessionsRepository) {
  def newSessionId(): Long = AerospikeFixture.newId()

  /** Writes the session's messages of the given ids (none: the session is not in Aerospike) and queues it. */
  def writeAndPublish(sessionId: Long, ids: Option[Seq[Int]], projectId: Int, userId: Long = 42, messageType: String = "New", ageMillis: Long = 0): Unit = {
    // With None nothing is written, so the program finds no session in storage. The metadata fixes
    // user, browser and IP for every test session.
    ids.foreach(SampleSession.write(repository, SessionMetadata(sessionId, userId, projectId, 6, "81.2.69.142", "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0"), _))
    Queues.withChannel(config)(_.basicPublish(config("PreProcess", "RabbitMQExchangeName"), config("PreProcess", "RabbitMQRoutingKey"), null, liveSessionMessage(sessionId, projectId, 0, messageType, ageMillis)))
  }

  def liveSessionMessage(sessionId: Long, projectId: Int, originalSessionId: Long = 0, messageType: String = "New", ageMillis: Long = 0): Array[Byte] =
    // MessageCreateDate is the current time minus ageMillis, written as /Date(milliseconds)/, so a
    // positive ageMillis makes the message look that old.
    s"""{"LiveSessionId":$sessionId,"ProjectId":$projectId,"MessageType":"$messageType","MessageCreateDate":"/Date(${java.lang.System.currentTimeMillis - ageMillis})/","Version":14,"OriginalSessionId":$originalSessionId}""".getBytes("UTF-8")

  def nextMessage(instance: String): String = Sessions.eventually(instance) {
    // basicGet with autoAck true removes the message it returns. An empty queue gives null, which
    // becomes None and makes eventually poll again.
    Queues.withChannel(config)(channel => Option(channel.basicGet(config(instance, "RabbitMQQueueName"), true)).map(m => new String(m.getBody, "UTF-8")))
  }
}

object Sessions {
  /**
   * value is evaluated at once and then every 200 ms for up to 30 seconds. The first Some wins,
   * and if none comes in time an AssertionError naming what was awaited is thrown.
   */
  def eventually[T](what: String)(value: => Option[T]): T = {
    val deadline = 30.seconds.fromNow
    var result = value
    while (result.isEmpty && deadline.hasTimeLeft) { Thread.sleep(200); result = value }
    result.getOrElse(throw new AssertionError(s"timed out waiting for $what"))
  }
}
