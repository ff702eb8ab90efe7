/*
 * Runs the processor end to end. The companion object starts it once through Program, after
 * seeding projects 601 and 602 with five credits and 603 with none. Each test writes a session
 * with Sessions, publishes it to the PreProcess queue and then polls what the program produced:
 * PostProcessing or LaggingSessions messages, the archived package, the credit count, dead letters
 * and the Aerospike record's TTL. The running program, its configuration and the queues are shared
 * by every test, so most tests use a fresh session id and check it in the message they take.
 * assertAcked ends most tests by waiting until the PreProcess queue holds no message, ready or
 * unacknowledged.
 */
package com.dalnorex.pipeline.processor.logic.flow

import com.aerospike.client.Key
import akka.actor.Inbox
import akka.stream.ActorMaterializer
import akka.stream.scaladsl.{Sink, Source}
import com.dalnorex.pipeline.common.aerospike.{AerospikeOperations, QueryPolicyFactory}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.storage.{ArchiveFacade, StorageProvider}
import com.dalnorex.pipeline.common.dal.{AerospikeSessionsRepository, SessionsRepository}
import com.dalnorex.pipeline.common.rabbitmq.QueueActions.{Ack, BasicDelivery}
import com.dalnorex.pipeline.processor.host.MainActor
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.ProcessingError
import com.dalnorex.pipeline.processor.logic.flow.shadowprocessing.{FlowFactoryWithShadowProcessing, ShadowProcessingTest}
import com.dalnorex.pipeline.testkit.{Program, Sessions}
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

  /**
   * Touching standIns first brings up the servers and declares the queues before the SQL seeding
   * runs. The zero credits of 603, and 699 never being seeded, are what deadLettersInvalidSessions
   * relies on for InsufficientCredits and UndefinedProject.
   */
  @BeforeClass def start(): Unit = {
    Program.standIns
    Program.seedProject(projectId = 601, subscriberId = 6, credits = 5)
    Program.seedProject(projectId = 602, subscriberId = 6, credits = 5)
    Program.seedProject(projectId = 603, subscriberId = 6, credits = 0)
    program = Program.start()
  }

  /**
   * Waits at most 30 seconds for the actor system to finish terminating; a timeout throws.
   */
  @AfterClass def stop(): Unit = Await.ready(program.system.terminate(), 30.seconds)
}

class SessionProcessingTest {
  import SessionProcessingTest.program

  /**
   * Taken from the program's own injector, so the sessions the tests write go through the
   * repository the program is wired with.
   */
  private val config = program.injector.instance[Configuration]
  private val sessions = new Sessions(config, program.injector.instance[SessionsRepository])
  import sessions._
  import Sessions.eventually

  /**
   * Each call opens a new ArchiveFacade on the named bucket with the configured credentials and
   * encryption phrase, and callers close it in a finally block.
   */
  private def archive(bucketName: String) =
    new ArchiveFacade(config("AmazonAccessKeyId"), config("AmazonSecretKey"), config("AmazonRegionEndPoint"), bucketName, config("EncryptionPhrase"))

  /**
   * Polls rabbitmqctl, which must be on the PATH for the local broker, until a line shows the
   * PreProcess queue name followed by whitespace and 0. The messages column counts ready and
   * unacknowledged deliveries, so 0 means each one was acked. filter(identity) turns false into
   * None so eventually keeps polling.
   */
  private def assertAcked(): Unit = eventually("ack") {
    Some("rabbitmqctl -q list_queues name messages".!!.split("\n").exists(_.matches(config("PreProcess", "RabbitMQQueueName") + "\\s+0"))).filter(identity)
  }

  @Test
  def archivesPublishesDeductsCreditAndAcksARecordedSession(): Unit = {
    val sessionId = newSessionId()
    // Ids 0 to 4 are all five SampleSession messages, and the last of them marks the session's
    // end.
    writeAndPublish(sessionId, Some(0 to 4), 601)

    val published = parse(nextMessage("PostProcessing"))
    assertEquals(sessionId.toString, (published \ "SID").values.toString)
    assertEquals("United Kingdom", (published \ "Country").values)
    assertEquals("1805", (published \ "Length").values.toString)

    val archived = archive(config("BucketName"))
    // Restores the archived package into a name-to-content map and closes the facade even if the
    // restore throws.
    val entries = try archived.restore(sessionId).content.map(e => e.name -> e.content).toMap finally archived.close()
    assertEquals(Set("json", "html", "dsr", "xml").map(sessionId + "." + _), entries.keySet)
    // The archived json must be the very document published to PostProcessing.
    assertEquals(published, parse(entries(sessionId + ".json")))
    assertTrue(entries(sessionId + ".html").contains("<title>Cart</title>"))
    assertTrue(entries(sessionId + ".xml").contains("""<click t="300" id="7" />"""))
    assertTrue(entries(sessionId + ".dsr").contains("color:red"))

    // Project 601 was seeded with 5 credits, so one processed session leaves 4. The deduction may
    // land after the publish, hence the polling.
    eventually("credit deduction")(Some(Program.credits(601)).filter(_ == 4))
    assertAcked()
    // Reads the raw record. The client's getTimeToLive is -1 when no expiry is set, so a positive
    // value no larger than AeroSpikeSessionDeletionDelaySeconds shows that processing scheduled
    // the record's deletion.
    val record = Await.result(program.injector.instance[AerospikeOperations].get(QueryPolicyFactory(config),
      new Key(config("AeroSpikeSessionsNamespace"), AerospikeSessionsRepository.SessionsSet, sessionId)), 10.seconds)
    assertTrue(record.getTimeToLive > 0 && record.getTimeToLive <= config("AeroSpikeSessionDeletionDelaySeconds").toInt)
  }

  @Test
  def goesOnConsumingOnceTheBrokerHasClosedTheIncomingChannel(): Unit = {
    val incoming = program.system.actorSelection(s"/user/main/${MainActor.preprocessQueueActorName}-supervisor/${MainActor.preprocessQueueActorName}")
    // the broker closes a channel that acks a delivery tag it never gave; the next ack finds the
    // channel closed, and the channel actor takes a new one
    Seq(999999L, 999999L).foreach { tag => incoming ! Ack(tag); Thread.sleep(1000) }
    // After the channel has been replaced, a normal session on project 602 must still be processed
    // and acked.
    val sessionId = newSessionId()
    writeAndPublish(sessionId, Some(0 to 4), 602)
    assertEquals(sessionId.toString, (parse(nextMessage("PostProcessing")) \ "SID").values.toString)
    assertAcked()
  }

  @Test
  def sendsASessionWithMissingMessagesToLaggingSessions(): Unit = {
    val sessionId = newSessionId()
    // Message 3 is left out, so the session has a gap and goes to LaggingSessions rather than
    // PostProcessing.
    writeAndPublish(sessionId, Some(Seq(0, 1, 2, 4)), 601)
    assertEquals(sessionId.toString, (parse(nextMessage("LaggingSessions")) \ "LiveSessionId").values.toString)
    assertAcked()
  }

  @Test
  def processesARequeuedSessionWithMissingMessagesOnceItsRequeueIntervalHasPassed(): Unit = {
    val sessionId = newSessionId()
    // A Requeue message backdated by the requeue interval plus 9 minutes is processed despite the
    // same gap and reaches PostProcessing.
    writeAndPublish(sessionId, Some(Seq(0, 1, 2, 4)), 602, messageType = "Requeue",
      ageMillis = (config("Processor", "SessionRequeueIntervalInMinutes").toInt + 9).minutes.toMillis)
    assertEquals(sessionId.toString, (parse(nextMessage("PostProcessing")) \ "SID").values.toString)
    assertAcked()
  }

  @Test
  def deadLettersInvalidSessions(): Unit = {
    val errorPublisher = new ProcessorErrorPublisher(config, null, program.injector.instance[StorageProvider[Array[Byte]]])
    // Each row is (message ids, user id, project, expected error). User 0 is given a full session.
    // Some(Nil) writes the header with no messages. None writes nothing to Aerospike. Project 603
    // has no credits, and 699 was never seeded.
    Seq((Some(0 to 4), 0L, 601, ProcessingError.InvalidUserId), (Some(Nil), 42L, 601, ProcessingError.EmptyDataMessages), (None, 42L, 601, ProcessingError.NotFoundInStorage),
      (Some(0 to 4), 42L, 603, ProcessingError.InsufficientCredits), (Some(0 to 4), 42L, 699, ProcessingError.UndefinedProject)).foreach {
      case (ids, userId, projectId, expected) =>
        val sessionId = newSessionId()
        writeAndPublish(sessionId, ids, projectId, userId)
        // A dead letter that is not yet written makes readFromDeadLetter throw; Try turns that
        // into None, so eventually retries.
        val deadLetter = eventually("dead letter")(scala.util.Try(errorPublisher.readFromDeadLetter(sessionId)).toOption)
        assertEquals(expected, deadLetter.error)
        assertEquals(sessionId, deadLetter.sessionMessage.sessionId)
    }
    assertAcked()
  }

  @Test
  def shadowProcessingLogsWhereTheOriginalPackageDiffersAndOnlyAcks(): Unit = {
    val sessionId = newSessionId()
    // Processes the session normally first so the program's own package exists in BucketName, and
    // the next line takes its PostProcessing message off the queue.
    writeAndPublish(sessionId, Some(0 to 4), 602)
    nextMessage("PostProcessing")
    val (processed, original) = (archive(config("BucketName")), archive(config("Processor", "OriginalProcessorBucketName")))
    try {
      // The pattern takes restore's entries in order as dsr, events, json and html. The copy put
      // in the original bucket differs only by the html title.
      val Array(dsr, events, json, html) = processed.restore(sessionId).content.map(_.content)
      original.archive(sessionId, json, events, dsr, html.replace("<title>Cart</title>", "<title>Old cart</title>"))
    } finally { processed.close(); original.close() }

    // These inboxes collect what the flow sends to the queue actor, the outgoing publisher and the
    // credit deductor.
    val (incoming, outgoing, deductor) = (Inbox.create(program.system), Inbox.create(program.system), Inbox.create(program.system))
    val settings = config.configuration
    // Shadow processing is switched on in the shared configuration only around this flow, and
    // switched back off in finally.
    Await.result(settings.alter(_ + ("Processor.EnableShadowProcessing" -> "true")), 10.seconds)
    val mismatches = try ShadowProcessingTest.loggedErrors {
      // Runs one delivery with tag 77 through a directly built flow. Its OriginalSessionId is the
      // session itself, so the comparison is against the altered copy.
      val flow = new FlowFactoryWithShadowProcessing(program.injector, deductor.getRef(), incoming.getRef(), outgoing.getRef(), null, null).processingFlow(1)
      Await.result(Source.single(BasicDelivery(liveSessionMessage(sessionId, 602, sessionId), "shadow", 77)).via(flow).runWith(Sink.seq)(ActorMaterializer()(program.system)), 30.seconds)
    } finally Await.result(settings.alter(_ + ("Processor.EnableShadowProcessing" -> "false")), 10.seconds)

    // Exactly one mismatch must be logged, and it must mention the changed title.
    assertTrue(mismatches.toString, mismatches.size == 1 && mismatches.head.contains("Old cart"))
    assertEquals(Ack(77), incoming.receive(5.seconds))
    // Shadow processing only acks: a receive on the publisher or deductor inbox must time out
    // within a second.
    Seq(outgoing, deductor).foreach(inbox => assertTrue(scala.util.Try(inbox.receive(1.second)).isFailure))
  }
}
