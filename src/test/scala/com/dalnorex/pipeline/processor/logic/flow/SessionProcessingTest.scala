package com.dalnorex.pipeline.processor.logic.flow

import com.aerospike.client.Key
import com.dalnorex.pipeline.common.aerospike.{AerospikeOperations, QueryPolicyFactory}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionMetadata
import com.dalnorex.pipeline.common.dal.storage.{ArchiveFacade, StorageProvider}
import com.dalnorex.pipeline.common.dal.{AerospikeSessionsRepository, SessionsRepository}
import com.dalnorex.pipeline.common.identity.LongIdentityProvider
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.ProcessingError
import com.dalnorex.pipeline.testkit.{Program, Queues, SampleSession}
import net.codingwell.scalaguice.InjectorExtensions._
import org.json4s.native.JsonMethods.parse
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.sys.process._

/** The program as Boot starts it, fed through its PreProcess queue. */
object SessionProcessingTest {
  var program: Program.Running = _

  @BeforeClass def start(): Unit = {
    Program.standIns
    Program.seedProject(projectId = 601, subscriberId = 6, credits = 5)
    program = Program.start()
  }

  @AfterClass def stop(): Unit = Await.ready(program.system.terminate(), 30.seconds)
}

class SessionProcessingTest {
  import SessionProcessingTest.program

  private val config = program.injector.instance[Configuration]
  private val sequence = new java.util.concurrent.atomic.AtomicLong(java.lang.System.nanoTime & 0xffff)

  private def newSessionId() =
    ((java.lang.System.currentTimeMillis - LongIdentityProvider.EpochMillis) << LongIdentityProvider.TimeShift) | sequence.incrementAndGet

  /** Writes the session's messages of the given ids (none: the session is not in Aerospike) and queues it. */
  private def writeAndPublish(sessionId: Long, ids: Option[Seq[Int]], userId: Long = 42): Unit = {
    ids.foreach(SampleSession.write(program.injector.instance[SessionsRepository], SessionMetadata(sessionId, userId, 601, 6, "81.2.69.142", "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0"), _))
    val json = s"""{"LiveSessionId":$sessionId,"ProjectId":601,"MessageType":"New","MessageCreateDate":"/Date(${java.lang.System.currentTimeMillis})/","Version":14}"""
    Queues.withChannel(config)(_.basicPublish(config("PreProcess", "RabbitMQExchangeName"), config("PreProcess", "RabbitMQRoutingKey"), null, json.getBytes("UTF-8")))
  }

  private def eventually[T](what: String)(value: => Option[T]): T = {
    val deadline = 30.seconds.fromNow
    var result = value
    while (result.isEmpty && deadline.hasTimeLeft) { Thread.sleep(200); result = value }
    result.getOrElse(throw new AssertionError(s"timed out waiting for $what"))
  }

  private def nextMessage(instance: String): String = eventually(instance) {
    Queues.withChannel(config)(channel => Option(channel.basicGet(config(instance, "RabbitMQQueueName"), true)).map(m => new String(m.getBody, "UTF-8")))
  }

  private def assertAcked(): Unit = eventually("ack") {
    Some("rabbitmqctl -q list_queues name messages".!!.split("\n").exists(_.matches(config("PreProcess", "RabbitMQQueueName") + "\\s+0"))).filter(identity)
  }

  @Test
  def archivesPublishesDeductsCreditAndAcksARecordedSession(): Unit = {
    val sessionId = newSessionId()
    writeAndPublish(sessionId, Some(0 to 4))

    val published = parse(nextMessage("PostProcessing"))
    assertEquals(sessionId.toString, (published \ "SID").values.toString)
    assertEquals("United Kingdom", (published \ "Country").values)
    assertEquals("1805", (published \ "Length").values.toString)

    val archive = new ArchiveFacade(config("AmazonAccessKeyId"), config("AmazonSecretKey"), config("AmazonRegionEndPoint"), config("BucketName"), config("EncryptionPhrase"))
    val entries = try archive.restore(sessionId).content.map(e => e.name -> e.content).toMap finally archive.close()
    assertEquals(Set("json", "html", "dsr", "xml").map(sessionId + "." + _), entries.keySet)
    assertEquals(published, parse(entries(sessionId + ".json")))
    assertTrue(entries(sessionId + ".html").contains("<title>Cart</title>"))
    assertTrue(entries(sessionId + ".xml").contains("""<click t="300" id="7" />"""))
    assertTrue(entries(sessionId + ".dsr").contains("color:red"))

    eventually("credit deduction")(Some(Program.credits(601)).filter(_ == 4))
    assertAcked()
    val record = Await.result(program.injector.instance[AerospikeOperations].get(QueryPolicyFactory(config),
      new Key(config("AeroSpikeSessionsNamespace"), AerospikeSessionsRepository.SessionsSet, sessionId)), 10.seconds)
    assertTrue(record.getTimeToLive > 0 && record.getTimeToLive <= config("AeroSpikeSessionDeletionDelaySeconds").toInt)
  }

  @Test
  def sendsASessionWithMissingMessagesToLaggingSessions(): Unit = {
    val sessionId = newSessionId()
    writeAndPublish(sessionId, Some(Seq(0, 1, 2, 4)))
    assertEquals(sessionId.toString, (parse(nextMessage("LaggingSessions")) \ "LiveSessionId").values.toString)
    assertAcked()
  }

  @Test
  def deadLettersInvalidSessions(): Unit = {
    val errorPublisher = new ProcessorErrorPublisher(config, null, program.injector.instance[StorageProvider[Array[Byte]]])
    Seq((Some(0 to 4), 0L, ProcessingError.InvalidUserId), (Some(Nil), 42L, ProcessingError.EmptyDataMessages), (None, 42L, ProcessingError.NotFoundInStorage)).foreach {
      case (ids, userId, expected) =>
        val sessionId = newSessionId()
        writeAndPublish(sessionId, ids, userId)
        val deadLetter = eventually("dead letter")(scala.util.Try(errorPublisher.readFromDeadLetter(sessionId)).toOption)
        assertEquals(expected, deadLetter.error)
        assertEquals(sessionId, deadLetter.sessionMessage.sessionId)
    }
    assertAcked()
  }
}
