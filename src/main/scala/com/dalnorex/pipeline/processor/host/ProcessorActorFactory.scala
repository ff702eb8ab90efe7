/*
 * Builds each actor the processor service asks for, chosen by name. When it is reached through
 * apply or singletonActor, the trait caches the result for each name, so each branch runs at most
 * once for each factory instance. Dependencies come from the Guice injector, and blocking work
 * goes to the injected long-blocking-io context. Every actor except the CSV configuration actor is
 * wrapped in a backoff supervisor. The ActorRef returned for those is the supervisor itself, which
 * forwards messages to the child and recreates the child after it stops.
 */
package com.dalnorex.pipeline.processor.host

import akka.actor.{ActorRef, ActorRefFactory, Props}
import akka.pattern.BackoffSupervisor
import com.dalnorex.pipeline.common.configuration.{ConfigurationClient, ConfigurationDefinitions, CsvActor, ZookeeperActor}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.credit.{CreditRepository, CreditUpdaterActor}
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.ProjectCreditsState
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.ProjectSettingsAgent
import com.dalnorex.pipeline.common.dal.projectsettings.{ProjectSettingsRepository, ProjectSettingsUpdater}
import com.dalnorex.pipeline.processor.host.MainActor.{laggingQueueActorName, postprocessQueueActorName, preprocessQueueActorName}
import com.dalnorex.pipeline.common.rabbitmq.RabbitMqClientActor
import net.codingwell.scalaguice.InjectorExtensions._
import com.google.inject.Injector
import com.dalnorex.pipeline.processor.credit.CreditDeductor
import com.rabbitmq.client.{Channel, ConfirmListener}
import com.typesafe.config.ConfigFactory

import scala.concurrent.duration._
import scala.concurrent.ExecutionContext

/**
  * Holds logic for creating any actor in the system that is used by the service
  */
class ProcessorActorFactory(injector: Injector)
                           (implicit longBlockingIoContext: ExecutionContext) extends ActorCreationFactory {

  /**
   * Recreation of the child is delayed, starting at 3 seconds and doubling each time up to 30
   * seconds, with up to 20% random extra. The delays run roughly 3, 6, 12, 24 and then 30 seconds.
   */
  private def withBackoffSupervisor(childProps: Props, childName: String)(implicit context: ActorRefFactory): ActorRef = {
    val supervisor = BackoffSupervisor.props(
      childProps,
      childName = childName,
      minBackoff = 3.seconds,
      maxBackoff = 30.seconds,
      randomFactor = 0.2)

    // The supervisor takes a -supervisor suffix, and the child keeps childName beneath it. actorOf
    // throws if the supervisor name is already taken in this context, which the per-name cache
    // avoids.
    context.actorOf(supervisor, s"$childName-supervisor")
  }

  /**
    * This method will return a new actor to be managed by the actor creator factory
    */
  def createActor(actorName: String)(implicit context: ActorRefFactory): ActorRef = {
    // There is no default case, so an unknown name throws MatchError and computeIfAbsent stores
    // nothing for that name.
    actorName match {

      case ProjectSettingsUpdater.name => {
        val childProps = Props(classOf[ProjectSettingsUpdater],
          injector.instance[Configuration],
          injector.instance[ProjectSettingsRepository],
          injector.instance[ProjectSettingsAgent],
          longBlockingIoContext)

        withBackoffSupervisor(childProps, actorName)
      }

      case CreditUpdaterActor.name => {
        val childProps = Props(classOf[CreditUpdaterActor],
          injector.instance[Configuration],
          injector.instance[CreditRepository],
          injector.instance[ProjectCreditsState],
          longBlockingIoContext)

        withBackoffSupervisor(childProps, actorName)
      }

      case CreditDeductor.name => {
        val childProps = Props(classOf[CreditDeductor],
          injector.instance[Configuration],
          injector.instance[CreditRepository],
          longBlockingIoContext)

        withBackoffSupervisor(childProps, actorName)
      }

      // The backticks make these cases compare against the imported names instead of binding a new
      // variable.
      case `postprocessQueueActorName` => {
        val conf = injector.instance[Configuration]
        val channelSetup: Channel => Unit =
          // The flag is read once, when the actor is built. toBoolean throws unless the value is
          // true or false, ignoring case. In confirm mode each channel is switched to publisher
          // confirms, with a listener whose handlers are empty; otherwise setup does nothing.
          if(conf("PostProcessing", "RabbitMQConfirmMode").toBoolean) {
            { channel: Channel =>
              channel.confirmSelect()
              channel.addConfirmListener(new ConfirmListener {
                override def handleNack(deliveryTag: Long, multiple: Boolean): Unit = {}
                override def handleAck(deliveryTag: Long, multiple: Boolean): Unit = {}
              })
            }
          } else {
            { channel: Channel => }
          }

        val childProps = RabbitMqClientActor.props("PostProcessing", injector.instance[Configuration], channelSetup)

        withBackoffSupervisor(childProps, actorName)
      }

      case `preprocessQueueActorName` => {
        val childProps = RabbitMqClientActor.props("PreProcess", injector.instance[Configuration])

        withBackoffSupervisor(childProps, actorName)
      }

      case `laggingQueueActorName` => {
        val childProps = RabbitMqClientActor.props("LaggingSessions", injector.instance[Configuration])

        withBackoffSupervisor(childProps, actorName)
      }

      case ConfigurationDefinitions.configurationActorName => {

        // The CSV actor is created directly under actorName, with no backoff supervisor. The flag
        // is reread from config on every call.
        if(ConfigFactory.load().getBoolean("processor.load-configuration-from-csv-file")) {

          context.actorOf(Props(classOf[CsvActor],
            injector.instance[Configuration],
            longBlockingIoContext), actorName)

        } else {

          // The whole seconds from config become the duration that the ZookeeperActor receives.
          val updatePeriod = ConfigFactory.load().getInt("processor.wait-before-update-period-sec").seconds

          val childProps = Props(classOf[ZookeeperActor],
            injector.instance[Configuration],
            injector.instance[ConfigurationClient],
            updatePeriod,
            longBlockingIoContext)

          withBackoffSupervisor(childProps, actorName)
        }
      }

    }
  }
}
