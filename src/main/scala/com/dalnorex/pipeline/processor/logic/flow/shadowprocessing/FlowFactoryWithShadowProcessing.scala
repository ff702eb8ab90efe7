/*
 * Builds the processor's Akka Streams session pipeline, and can swap its publishing steps for a
 * shadow check against archived results of an original session. processingFlow spreads deliveries
 * over parallel copies of one chain of stages, each ending in error handling and ack, then merges
 * them and emits only each element's SessionMessage context. When "EnableShadowProcessing" is
 * true, publish, credit deduction and session deletion are left out and
 * buildShadowProcessingValidation runs after upload. The setting is read once per processingFlow
 * call and fixes the wiring of every branch.
 */
package com.dalnorex.pipeline.processor.logic.flow.shadowprocessing

import akka.NotUsed
import akka.actor.ActorRef
import akka.stream._
import akka.stream.scaladsl.{Balance, Flow, GraphDSL, Merge}
import com.amazonaws.AmazonServiceException
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.storage.{EncryptionStorageTransformation, PartitionByDayArchiver, StorageProvider, ZipStorageTransformation}
import com.dalnorex.pipeline.common.rabbitmq.QueueActions.BasicDelivery
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.processor.logic.calculation.{MetadataContainer, ProcessorCalculation}
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.SessionMessage
import com.dalnorex.pipeline.processor.logic.flow.FlowImplicits.{SessionElement, SessionProcessingFlow, SessionProcessingFlowWithContext}
import com.dalnorex.pipeline.processor.logic.flow.{ErrorPublisher, FlowFactory, SessionsProvider}
import com.dalnorex.pipeline.processor.logic.flow.shadowprocessing.PackageExtraction._
import com.google.inject.Injector
import net.codingwell.scalaguice.InjectorExtensions._

import scala.concurrent.duration._

class FlowFactoryWithShadowProcessing(injector: Injector,
                                      creditDeductor: ActorRef,
                                      incomingQueue: ActorRef,
                                      outgoingQueue: ActorRef,
                                      laggingQueue: ActorRef,
                                      errorPublisher: ErrorPublisher)
  extends FlowFactory(injector, creditDeductor, incomingQueue, outgoingQueue, laggingQueue, errorPublisher) {


  /**
   * Resolves the shadow-processing sessions provider from the injector in place of the base
   * class's provider.
   */
  override def sessionsProvider: SessionsProvider = injector.instance[SessionsProviderWithShadowProcessing]

  /**
   * Balance hands each delivery to one ready branch and Merge joins branches as elements arrive,
   * so output order can differ from input order; a degreeOfParallelism of 4 builds four branches,
   * each with its own chain of stages.
   */
  override def processingFlow(degreeOfParallelism: Int): Flow[BasicDelivery, SessionMessage, NotUsed] = Flow.fromGraph(GraphDSL.create() { implicit builder =>
    import GraphDSL.Implicits._
    val balancer = builder.add(Balance[BasicDelivery](degreeOfParallelism))
    val merge = builder.add(Merge[SessionElement[MetadataContainer]](degreeOfParallelism))

    val config = injector.instance[Configuration]
    // Scala's toBoolean accepts only "true" or "false" in any letter case and throws on anything
    // else, which would abort building the graph.
    val isShadowProcessingEnabled = config("Processor", "EnableShadowProcessing").toBoolean
    if (isShadowProcessingEnabled)
      info("FYI: EnableShadowProcessing is set to true")

    // Every builder is called again on each pass, so stages are not shared between branches.
    for (i <- 0 until degreeOfParallelism) {
      val parseRabbitMsg = buildParseRabbitMqMessage
      val getSession = buildGetSessionFlow
      val enrichData = buildGeoIpAndDdrFlow
      val parseMessages = SessionProcessingFlow((sessionWithDataObjects: MetadataContainer) => {
        sessionWithDataObjects[IndexedSessionEvents] // accessed only for its side effect
        sessionWithDataObjects
      })
      val calculate = SessionProcessingFlow((sessionWithDataObjects: MetadataContainer) => calculation.calculate(sessionWithDataObjects))

      val storeSession = buildUploadFlow
      val deductCredit = buildCreditDeductionFlow
      val ack = buildAckSessionFlow
      val publish = buildLegacyRecordingPublish
      val deleteSession = buildDeleteSessionFlow

      val errorHandling = buildErrorHandler

      if (isShadowProcessingEnabled) {
        val shadowValidation = buildShadowProcessingValidation
        // In shadow mode the session is stored and validated, then acknowledged without being
        // published, charged or deleted.
        balancer.out(i) ~> parseRabbitMsg ~> getSession ~> enrichData ~> parseMessages ~> calculate ~> storeSession ~> shadowValidation ~> errorHandling ~> ack ~> merge.in(i)
      }
      else {
        balancer.out(i) ~> parseRabbitMsg ~> getSession ~> enrichData ~> parseMessages ~> calculate ~> storeSession ~> publish ~> deductCredit ~> deleteSession ~> errorHandling ~> ack ~> merge.in(i)
      }
    }
    // The MetadataContainer is dropped here, so downstream sees only each element's SessionMessage
    // context.
    FlowShape[BasicDelivery,SessionMessage](balancer.in, merge.out.map(_.context).outlet)
  })

  /**
   * Each call reads the configuration and creates its own archiver, transformations and comparer,
   * so every branch gets separate instances.
   */
  def buildShadowProcessingValidation = {
    val config: Configuration = injector.instance[Configuration]
    val storageProvider = injector.instance[StorageProvider[Array[Byte]]]
    val partitionByDayArchiver = new PartitionByDayArchiver(config("Processor", "OriginalProcessorBucketName"))

    val zip = new ZipStorageTransformation
    val encrypt = new EncryptionStorageTransformation(config)
    val comparer = new CalculationComparerWithErrorLogging()

    SessionProcessingFlowWithContext[MetadataContainer, MetadataContainer]((ctx: SessionMessage, metadata: MetadataContainer) => {

        // An originalSessionId of 0 counts as absent: an error is logged, nothing is compared, and
        // the metadata still passes on.
        if (ctx.originalSessionId == 0) {
          error(s"Shadow Processing is enabled, but there is no original session Id. sid=${ctx.sessionId}")
        }
        else {
          val originalSid = ctx.originalSessionId
          val originalPackage = partitionByDayArchiver.sessionId2ArchivePackage(originalSid)
          val entries = {
            try {
              // The original session's archive package is fetched through the storage provider,
              // then passed through the encryption and zip transformations to yield its entries.
              originalPackage !~> storageProvider !~> encrypt !~> zip
            } catch {
              // Only a 404 is retried, and only once, after blocking this thread for one minute;
              // other exceptions, or a second failure, escape the stage function.
              case e: AmazonServiceException if e.getStatusCode == 404 =>
                info(s"Didn't find bucket for original sid $originalSid. Sleeping for 1 minute and then retrying")
                Thread.sleep(1.minute.toMillis) //give a minute of rest

                info(s"Retrying download of bucket for original sid $originalSid")
                originalPackage !~> storageProvider !~> encrypt !~> zip
            }
          }

          // The original results are rebuilt by looking up the entries named json, html, dsr and
          // xml.
          val originalCalculationResults = ProcessorCalculation.CalculationResults(
            recordingsJson = entries.find("json"),
            html = entries.find("html"),
            dsr = entries.find("dsr"),
            events = entries.find("xml")
          )

          // The current run's results are read from the metadata by their type.
          val actualCalculationResults = metadata[ProcessorCalculation.CalculationResults]

          comparer
            .compareCalculations(actualCalculationResults, originalCalculationResults)
        }

        // The metadata is passed on unchanged whatever the comparison finds, since the comparer's
        // return value is not used.
        metadata
    })
  }
}
