/*
 * Builds an Akka Streams graph that turns queue deliveries into processed sessions. Each delivery
 * is parsed, its session is loaded, enriched with geo-IP and device data, calculated, archived to
 * storage, published, billed, deleted and finally acked. processingFlow spreads deliveries over
 * identical parallel branches and joins them again. Stages hand data forward by putting and
 * reading typed values in a per-session MetadataContainer, so a stage that reads a type depends on
 * an earlier stage having put it. Payloads are Try values, and buildErrorHandler routes Failure
 * payloads to the lagging or dead-letter queue before the ack stage.
 */
package com.dalnorex.pipeline.processor.logic.flow

import _root_.com.dalnorex.pipeline.processor.credit.CreditDeductor._
import _root_.com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import _root_.com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionDetails
import _root_.com.dalnorex.pipeline.common.dal.SessionsRepository
import _root_.com.dalnorex.pipeline.common.dal.storage._
import _root_.com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import _root_.com.dalnorex.pipeline.common.rabbitmq.QueueActions
import _root_.com.dalnorex.pipeline.common.utils._
import _root_.com.dalnorex.pipeline.processor.ddr.DeviceResolver
import _root_.com.dalnorex.pipeline.processor.geoip.{GeoIp, GeoIpProvider}
import _root_.com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import _root_.com.dalnorex.pipeline.processor.logic.calculation.{MetadataContainer, ProcessorCalculation}
import _root_.com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults
import _root_.com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes._
import akka.NotUsed
import akka.actor.ActorRef
import akka.stream._
import akka.stream.scaladsl.{Balance, Flow, GraphDSL, Merge}
import com.aerospike.client.AerospikeException
import com.google.inject.Injector
import net.codingwell.scalaguice.InjectorExtensions._
import org.json4s.native.JsonMethods.parse

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.util.control.NonFatal
import scala.util.{Failure, Success, Try}

class FlowFactory(injector: Injector, creditDeductor: ActorRef, incomingQueue: ActorRef, outgoingQueue: ActorRef, laggingQueue: ActorRef, errorPublisher: ErrorPublisher) extends LazyLogger {

  import FlowImplicits._
  import GraphDSL.Implicits._

  /**
   * One calculation instance is shared by every branch: its calculate step and its
   * createMetadataInstance, which buildGetSessionFlow calls once per session.
   */
  val calculation = new ProcessorCalculation(injector.instance[Configuration], injector.instance[AbstractMetricRegistry])

  /**
   * A def, so the injector is asked again on every read instead of the result being cached in a
   * field.
   */
  def sessionsProvider = injector.instance[SessionsProvider]
  /**
   * The main flow of the processor
   * @param degreeOfParallelism the number of processing pipelines
   */
  def processingFlow(degreeOfParallelism: Int): Flow[QueueActions.BasicDelivery, SessionMessage, NotUsed] = {

    Flow.fromGraph(GraphDSL.create() { implicit b =>

      // Balance hands each delivery to whichever branch signals demand first, so with
      // degreeOfParallelism 4 up to four sessions move through the stages at once.
      val balance = b.add(Balance[QueueActions.BasicDelivery](degreeOfParallelism))
      // Merge emits elements as they arrive, so the output order can differ from the delivery
      // order.
      val merge = b.add(Merge[SessionElement[MetadataContainer]](degreeOfParallelism))

      // Every iteration calls the builders again, so each branch gets its own stage instances and
      // its own injector lookups.
      for (i <- 0 until degreeOfParallelism) {

        val parseRabbitMsg = buildParseRabbitMqMessage

        val getSession = buildGetSessionFlow

        val enrichData = buildGeoIpAndDdrFlow

        // The IndexedSessionEvents value is requested only for its effect on the container; the
        // value itself is discarded.
        val parseMessages = SessionProcessingFlow[MetadataContainer, MetadataContainer]((metadata) => {
          metadata[IndexedSessionEvents]()
          metadata
        })

        val calculate = SessionProcessingFlow[MetadataContainer, MetadataContainer]((metadata) => {
          calculation.calculate(metadata)

        })

        val storeSession = buildUploadFlow

        val publish = buildLegacyRecordingPublish

        val deductCredit = buildCreditDeductionFlow

        val deleteSession = buildDeleteSessionFlow

        val errorHandling = buildErrorHandler

        val ack = buildAckSessionFlow

        // The order carries dependencies. getSession must come before enrichData and
        // deleteSession, which read SessionDetails. calculate must come before storeSession and
        // publish, which read CalculationResults. errorHandling must sit just before ack.
        balance.out(i) ~> parseRabbitMsg ~> getSession ~> enrichData ~> parseMessages ~> calculate  ~> storeSession ~> publish ~> deductCredit ~> deleteSession ~> errorHandling ~> ack ~> merge.in(i)

      }

      // The outlet maps each element back to its SessionMessage context, so the flow emits one
      // message per delivery, including the ones whose failure was handled.
      FlowShape(balance.in, merge.out.map(_.context).outlet)
    })
  }

  /**
   * Reads session events and metadata from the database
   */
  def buildGetSessionFlow = {
    // Each session starts with a fresh container. The payload is the message itself, wrapped in
    // Try so later stages share the element shape.
    Flow[SessionMessage].map(s => SessionElement(s.sessionId, s, calculation.createMetadataInstance, Try(s))).
      mapElementAsync(1)(sessionsProvider.getSession).mapElementWithElement((element: SessionElement[SessionDetails], sessionDetails: SessionDetails) => {
      // Session details become the first typed entry in the container, and the container becomes
      // the payload for the stages that follow.
      element.metadata.put(sessionDetails)
      element.metadata
    })

  }

  /**
   * Log exception and return errors to deadletter or lagging queue
   */
  def buildErrorHandler: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    Flow[SessionElement[MetadataContainer]].map(element => {
      val sessionId = element.sessionId
      val context = element.context
      element.payload match {
        case Failure(s: SessionProcessingException) =>
          s.error match {
            // Missing messages are not dead-lettered: the original session message is put on the
            // lagging queue and counted as laggingSessions.
            case ProcessingError.MissingMessages =>
              errorPublisher.publishToLagging(s.sessionMessage)
              context.sessionMetrics.metricRegistry.mark("laggingSessions")
            case _ =>
              val userId = s.sessionDetails.map(_.metadata.userId)
              error(s"SessionProcessingException occurred during processing. Sending to dead letter. sid=$sessionId pid=${context.projectId} uid=$userId", s)
              errorPublisher.publishToDeadLetter(s)
              context.sessionMetrics.metricRegistry.mark("deadLetterSessions")
          }

        // Any other non-fatal error is wrapped in a SessionProcessingException with whatever
        // SessionDetails the container holds, which is None if loading failed. Fatal throwables
        // fall through to the empty case.
        case Failure(NonFatal(e)) =>
          val metadata = element.metadata
          error(s"Exception occurred during processing. Sending to dead letter. sid=$sessionId pid=${context.projectId} uid=${metadata.get[SessionDetails].map(_.metadata.userId)}", e)
          val unknownError = SessionProcessingException(context, ProcessingError.Exception, metadata.get[SessionDetails], Some(e))
          errorPublisher.publishToDeadLetter(unknownError)
          context.sessionMetrics.metricRegistry.mark("deadLetterSessions")
        // Successful payloads and fatal failures publish nothing here.
        case _ =>
      }
      // Metrics are closed for every element, whether or not it failed.
      element.context.sessionMetrics.close()
      // A handled failure goes on as a success, so that its delivery is acked too.
      element.copy(payload = Success(element.metadata))

    })

  }

  /**
   * Ack the session message so it is deleted from the incoming queue
   */
  def buildAckSessionFlow: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    SessionProcessingFlowWithContext[MetadataContainer, MetadataContainer]((sessionMsg, metadata) => {
      val sessionId = sessionMsg.sessionId
      val deliveryTag = sessionMsg.deliveryTag
      info(s"Acking session id $sessionId with delivery tag $deliveryTag")
      // The delivery tag was copied from the delivery during parsing, so this ack targets that
      // exact delivery on the incoming queue.
      incomingQueue ! QueueActions.Ack(deliveryTag)
      sessionMsg.sessionMetrics.close()
      metadata

    })
  }

  /**
   * Parse AMPQ message body from JSON into SessionMessage object
   */
  def buildParseRabbitMqMessage: Flow[QueueActions.BasicDelivery, SessionMessage, NotUsed] = {
    val metrics = injector.instance[AbstractMetricRegistry]
    Flow[QueueActions.BasicDelivery].map(bd => {
      // The body is decoded as UTF-8 before JSON parsing.
      val json = new String(bd.body, "UTF-8")

      implicit val formats = org.json4s.DefaultFormats

      val parsed = parse(json)
      // extract throws on missing or mistyped fields, and SessionMessageType.withName throws on
      // unknown names. Both happen before any SessionElement exists, so these errors do not pass
      // through buildErrorHandler.
      val liveSessionMessage = parsed.extract[LiveSessionMessage]

      info(s"Received session ${liveSessionMessage.LiveSessionId}")
      // Each message gets its own SessionMetrics over the shared registry; the error handler and
      // ack stage close it later.
      val sessionMetrics = new SessionMetrics(metrics)
      SessionMessage(liveSessionMessage.LiveSessionId, liveSessionMessage.ProjectId, SessionMessageType.withName(liveSessionMessage.MessageType), liveSessionMessage.createDateMillis, liveSessionMessage.Version, bd.deliveryTag, sessionMetrics, liveSessionMessage.OriginalSessionId, liveSessionMessage.OriginalProjectId)

    })
  }

  /**
   * Publish the recordings json for legacy recording
   */
  def buildLegacyRecordingPublish: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    SessionProcessingFlow[MetadataContainer, MetadataContainer](metadataContainer => {
      // The publish is a fire-and-forget tell, so no confirmation from the outgoing queue is
      // awaited.
      outgoingQueue ! QueueActions.Publish(metadataContainer[CalculationResults]().recordingsJson.getBytes("UTF-8"))
      metadataContainer
    })
  }

  def buildCreditDeductionFlow: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    SessionProcessingFlowWithContext((context: SessionMessage, metadata: MetadataContainer) => {

      // Sends one DeductCredit per session that reaches this stage, keyed by project id.
      creditDeductor ! DeductCredit(context.projectId)
      metadata
    })

  }

  /**
   * The archiver, zip and encryption transformations are built once per branch and reused for
   * every session in it.
   */
  def buildUploadFlow: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    val config = injector.instance[Configuration]

    val storageProvider = injector.instance[StorageProvider[Array[Byte]]]
    val partitionByDayArchiver = new PartitionByDayArchiver(config)
    val zip = new ZipStorageTransformation
    val encrypt = new EncryptionStorageTransformation(config)
    SessionProcessingFlowWithContext[MetadataContainer, MetadataContainer]((ctx, metadata) => {
      import ctx._

      // The timer wraps only archiving and storage, so storageHandling measures that work alone.
      Using.using(sessionMetrics.metricRegistry.timer("storageHandling")) { _ =>
        val calculationResults = metadata[CalculationResults]()
        val pkg = partitionByDayArchiver.archive(sessionId, calculationResults.recordingsJson, calculationResults.events, calculationResults.dsr, calculationResults.html)
        // The archive package is compressed before it is encrypted, then handed to the storage
        // provider. Compressing encrypted output would gain little.
        pkg ~> zip ~> encrypt ~> storageProvider
      }
      metadata
    })
  }

  def buildDeleteSessionFlow: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] ={
    val sessionsRepo = injector.instance[SessionsRepository]
    val config = injector.instance[Configuration]
    SessionProcessingFlow[MetadataContainer, MetadataContainer](metadata => {
      val sessionDetails = metadata[SessionDetails]()
      val sessionId = sessionDetails.metadata.sessionId

      // The delay is read from configuration for each session; a non-integer value makes toInt
      // throw.
      val deletionDelay = config("AeroSpikeSessionDeletionDelaySeconds").toInt
      // Deletion runs asynchronously on the global context. The stage returns the container
      // without waiting, so a failed delete is only logged and does not fail the element.
      sessionsRepo.deleteSession(sessionId, sessionDetails.messages.size,deletionDelay.seconds).onComplete {

        case Success(_) => debug("Successfully deleted records of sessionId " + sessionId)
        case Failure(e: AerospikeException) => error("Failed to delete session records", correlationId = "sid=" + sessionId, cause = e, implication = "Session will only be deleted when expired, but this might indicate either network or Aerospike issues", errorCode = e.getResultCode.toString)
        case Failure(ex)=> error("Failed to delete session records", correlationId = "sid=" + sessionId, cause = ex, implication = "Session will only be deleted when expired, but this might indicate either network or Aerospike issues", errorCode = ex.getMessage)

      }
      metadata
    })

  }

  /**
   * Fallback location with all fields empty, used when the IP cannot be resolved.
   */
  final private val emptyGeoLocation = GeoIp.GeoIPLocation("", "", "", "", "")

  /**
   * Retrieve the geo ip info from ip address
   * Detect the device from the user agent
   */
  def buildGeoIpAndDdrFlow: Flow[SessionElement[MetadataContainer], SessionElement[MetadataContainer], NotUsed] = {
    val geoIpProvider = injector.instance[GeoIpProvider]
    val deviceResolver = injector.instance[DeviceResolver]

    Flow[SessionElement[MetadataContainer]].mapElementAsync(1)(metadata => {
      val sessionDetails = metadata[SessionDetails]()
      val geoIPLocation = geoIpProvider.resolveIp(sessionDetails.metadata.ipAddress)
      // A location is always put in the container, the empty fallback when resolveIp yields
      // nothing.
      metadata.put(geoIPLocation.getOrElse(emptyGeoLocation))

      // transform maps only a successful result. A device-resolution failure passes through
      // unchanged via identity, so the future, and with it the element, fails.
      deviceResolver.resolve(sessionDetails.metadata.userAgent).transform(dev => {
        metadata.put(dev)
        metadata
      }, identity)

    })
  }

}
