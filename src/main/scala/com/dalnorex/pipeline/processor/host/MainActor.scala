/*
 * Starts and stops the processor as a three-state Akka FSM. On a Configuration event in StartingUp
 * it creates the credit, project-settings and RabbitMQ queue child actors and polls Aerospike at
 * growing intervals. Once enough distinct initialization events have arrived, it builds and runs
 * the processing stream and moves to Running, holding the stream's kill switch. A ShutdownRequest
 * stops intake, drains the stream, then asks CreditDeductor to shut down before poisoning the
 * remaining actors and closing Aerospike. A state timeout on ShuttingDown stops the actor even if
 * these steps stall.
 */
package com.dalnorex.pipeline.processor.host

import akka.Done
import akka.actor.{ActorLogging, ActorRef, FSM, PoisonPill}
import akka.stream._
import akka.stream.scaladsl.{Keep, Sink, Source}
import com.dalnorex.pipeline.common.aerospike.AerospikeOperations
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions
import ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.ProjectSettings
import com.dalnorex.pipeline.common.utils.{LazyActorLogging, PeriodicUpdateActor, WaitableEvent}
import com.dalnorex.pipeline.processor.credit.CreditDeductor
import com.dalnorex.pipeline.common.dal.credit.CreditUpdaterActor
import com.dalnorex.pipeline.common.rabbitmq.QueueActions._
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsUpdater
import com.dalnorex.pipeline.processor.host.MainActor._
import com.dalnorex.pipeline.common.dal.storage.StorageProvider
import com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import com.dalnorex.pipeline.processor.logic.flow.{ProcessorErrorPublisher, SessionProcessingException}
import com.dalnorex.pipeline.processor.logic.flow.shadowprocessing.FlowFactoryWithShadowProcessing
import com.google.inject.Injector
import com.typesafe.config.ConfigFactory

import scala.concurrent.duration._
import scala.concurrent.{ExecutionContext, Future}
import scala.util.control.NonFatal
import net.codingwell.scalaguice.InjectorExtensions._

object MainActor {
  val name = "main"
  val preprocessQueueActorName = "preprocess-q"
  val postprocessQueueActorName = "postprocess-q"
  val laggingQueueActorName = "lagging-q"
  type ProjectSettingsEvent = PeriodicUpdateActor.DataUpdateEvent[Map[Int, ProjectSettings]]
  sealed trait State
  case object StartingUp extends State
  case object Running extends State
  case object ShuttingDown extends State

  sealed trait Data
  /**
   * Events are keyed by name, so a repeated event replaces the earlier entry and size counts
   * distinct names only.
   */
  case class EventsReceived(eventsMap: Map[String, WaitableEvent]) extends Data {
    def +(event: WaitableEvent) = EventsReceived(eventsMap + (event.name -> event))
    def size = eventsMap.size
  }
  def Uninitialized = EventsReceived(Map.empty)
  case class ShutdownData(shutdownInitiator: ActorRef) extends Data
  /**
   * shutdown signals the kill switch and returns the future that completes when the stream has
   * finished.
   */
  case class StreamCompletionToken(killSwitch: KillSwitch, doneFuture: Future[Done]) extends Data {
    def shutdown: Future[Done] = {
      killSwitch.shutdown()
      doneFuture
    }
  }

  val aerospikeConnectionTimerName = "aerospike-connection-check"

  case class CheckAerospikeConnection(retryNumber: Int)

  case object AerospikeIsConnected extends WaitableEvent{
    override val name = "AerospikeIsConnected"
  }

  case object StreamIsDone
  case object ShutdownRequest
  case object ShutdownCompleted

}

class MainActor(val injector: Injector, actorFactory: ActorCreationFactory)
  extends FSM[MainActor.State, MainActor.Data]
    with ActorLogging
  with LazyActorLogging{

  import context.dispatcher

  /**
   * Read once, at construction; it becomes the ShuttingDown state timeout.
   */
  val shutdownTimeout = ConfigFactory.load().getInt("processor.shutdown-timeout-sec")
  // Configuration published on the system event stream reaches this actor, which drives the first
  // transition out of StartingUp.
  context.system.eventStream.subscribe(self, classOf[Configuration])
  val configActor = actorFactory(ConfigurationDefinitions.configurationActorName)(context)

  /**
   * Number of distinct WaitableEvent names needed in StartingUp before the flow is built;
   * Configuration and AerospikeIsConnected both count toward it.
   */
  private final val eventsToWait = 4;

  startWith(StartingUp, Uninitialized)

  when(StartingUp){

    case Event(configuration:Configuration, waitingFor: EventsReceived) =>
      log.info("Received configuration. Connecting to RabbitMQ, Reading Project Settings, Credits, Verifying Aerospike is connected")
      Seq(CreditUpdaterActor.name,
        CreditDeductor.name,
        ProjectSettingsUpdater.name,
        MainActor.preprocessQueueActorName,
        MainActor.postprocessQueueActorName,
        MainActor.laggingQueueActorName
      ) foreach  {actorName => actorFactory(actorName)(context)}

      self ! CheckAerospikeConnection(1)

      // The configuration is stored as one of the awaited events rather than used directly here.
      stay() using (waitingFor + configuration)

    case Event(CheckAerospikeConnection(retryNumber), _) =>
      val isConnected = injector.instance[AerospikeOperations].isConnected()
      log.debug("Aerospike Connection Check #{} - isConnected={}",retryNumber,  isConnected )
      if (isConnected) {
        log.info("Detected connection to Aerospike")
        self ! AerospikeIsConnected
      } else {
        // The delay before the next check grows linearly with the retry number
        val baseInterval = ConfigFactory.load().getInt("processor.aerospike.connection-check-base-interval-millis")
        val nextRetryNumber = retryNumber + 1
        // Linear backoff: with a base of 500 ms, failed check 1 schedules check 2 after 1000 ms,
        // then check 3 after 1500 ms. The timer is single-shot, so each failure schedules exactly
        // one follow-up.
        val timeToNextCheck = (nextRetryNumber * baseInterval).millis;
        setTimer(aerospikeConnectionTimerName,CheckAerospikeConnection(nextRetryNumber), timeToNextCheck, false)
      }
      stay()

    // AerospikeIsConnected and any other WaitableEvent land here; Configuration is matched earlier
    // and never reaches this case.
    case Event(event: WaitableEvent, waitingFor: EventsReceived) =>
      log.debug("Received event {}", event.name)
      val allEvents = waitingFor + event
      // Exact equality means the flow is built once, on the event that brings the distinct count
      // to the target.
      if (allEvents.size == eventsToWait) {
        log.info("All initialization required events received. Setting up Processor flow.")
        val streamCompletionToken = SetupMainFlow()
        info(s"Processor is ready to process incoming sessions.")
        goto(Running) using streamCompletionToken
      } else {
        stay() using allEvents
      }
  }

  when(Running){

      // Matches only when the data is a StreamCompletionToken, which the transition into Running
      // always supplies.
      case Event(ShutdownRequest, token: StreamCompletionToken) =>
        info(s"Received shutdown request. Starting shutdown sequence.")
        //Trigger Graceful shutdown of the stream

        val projectUpdater = actorFactory(ProjectSettingsUpdater.name)(context)

        // Stopping the preprocess queue actor first halts new deliveries into the stream before it
        // is drained.
        Seq(
          actorFactory(MainActor.preprocessQueueActorName)(context),
          projectUpdater,
          configActor
        ) foreach { _ ! PoisonPill }

        // StreamIsDone is sent whether the stream completes or fails, so shutdown always moves on
        // to the credit step.
        token.shutdown.andThen { case _ => self ! StreamIsDone}(ExecutionContext.Implicits.global)
        goto(ShuttingDown)

      // Configuration updates are ignored once the flow is running.
      case Event(_: Configuration, _ ) => stay()
  }

  // If StreamIsDone or CreditDeductor.ShutdownCompleted never arrives, StateTimeout fires after
  // shutdownTimeout seconds.
  when(ShuttingDown, stateTimeout = shutdownTimeout.seconds ) {
    case Event(StreamIsDone, _) =>
      info(s"Flow was gracefully shutdown. Shutting down CreditDeductor")
      actorFactory(CreditDeductor.name)(context) ! CreditDeductor.ShutdownRequest
      stay()

    // CreditDeductor finishes before the credit updater and post-process queues are stopped, so
    // deductions issued during its shutdown can still be handled.
    case Event(CreditDeductor.ShutdownCompleted, _) =>
      info(s"Flow was gracefully shutdown. Shutting down Rabbit post process, CreditUpdater and Aerospike")
      Seq(
        CreditUpdaterActor.name,
        MainActor.postprocessQueueActorName,
        MainActor.laggingQueueActorName) foreach { actorFactory(_)(context) ! PoisonPill }

      injector.instance[AerospikeOperations].close()
      self ! MainActor.ShutdownCompleted

      stop()

    case Event(StateTimeout, _) =>
      error(s"Shutdown took longer then ${shutdownTimeout} seconds. Stopping actor anyway.")
      stop()
  }

  /**
   * Builds and runs the processing stream, hands its source actor to the preprocess queue and
   * returns the handles needed to shut it down.
   */
  def SetupMainFlow() : StreamCompletionToken = {
    val errorPublisher = new ProcessorErrorPublisher(injector.instance[Configuration], actorFactory(laggingQueueActorName)(context), injector.instance[StorageProvider[Array[Byte]]])

    val metricRegistry = injector.instance[AbstractMetricRegistry]

    // SessionProcessingException goes to the dead-letter publisher and is counted; other non-fatal
    // errors are only logged. Both resume, dropping the failing element and keeping the stream
    // alive.
    val decider: Supervision.Decider = {
      case ex: SessionProcessingException =>

        val ctx = ex.sessionMessage
        val userId = ex.sessionDetails.map(x => x.metadata.userId)
        error(s"Unhandled SessionProcessingException occurred during session processing flow. sid=${ctx.sessionId} pid=${ctx.projectId} uid=${userId}", ex)
        errorPublisher.publishToDeadLetter(ex)
        metricRegistry.mark("deadLetterSessions")
        Supervision.Resume
      case NonFatal(ex) =>
        error("Unhandled exception occurred during session processing flow", ex)
        Supervision.Resume
    }
    //TODO Restart source behaviour should be tested
    implicit val actorMaterializer = ActorMaterializer(
      ActorMaterializerSettings(context.system)
        .withSupervisionStrategy(decider))(context)

    val config = injector.instance[Configuration]
    val prefetch = config("PreProcess", "RabbitMQPrefetchCount").toInt
    // The buffer holds up to prefetch deliveries; when it is full, dropBuffer discards all
    // buffered elements in favour of the new one.
    val source = Source.actorRef[BasicDelivery](prefetch, OverflowStrategy.dropBuffer)

    val sink = Sink.ignore

    val flowFactory = new FlowFactoryWithShadowProcessing(injector,
      actorFactory(CreditDeductor.name)(context),
      actorFactory(MainActor.preprocessQueueActorName)(context),
      actorFactory(MainActor.postprocessQueueActorName)(context),
      actorFactory(MainActor.laggingQueueActorName)(context),
      errorPublisher)

    // Assemble the full processing flow
    // This should be the only place where (outer) flow elements are connected togeher
    val ((sourceActor,killSwitch), streamDoneFuture) =
      // Keep.both pairs the source ActorRef with the KillSwitch, Keep.left discards the processing
      // flow's materialized value, and the final Keep.both adds Sink.ignore's completion future.
      source
        .viaMat(KillSwitches.single)(Keep.both)
        .viaMat(flowFactory.processingFlow(prefetch))(Keep.left)
        .toMat(sink)(Keep.both) // Keep the source ActorRef
        .run()

    // Each consumed delivery is forwarded to the stream's source actor; the second callback does
    // nothing.
    actorFactory(MainActor.preprocessQueueActorName)(context) ! Consume(sourceActor ! _, {_ => ()})

    StreamCompletionToken(killSwitch, streamDoneFuture)
  }
}
