/*
 * Reloads a shared configuration whenever the configuration client reports a change, using a
 * one-shot timer to collapse bursts of change notices into one reload. In Running, each change
 * notice restarts the timer. When the timer fires, the actor reads the configuration into
 * conf.configuration and moves to UpdatingConfig. Notices that arrive during that read are stashed
 * and replayed on the return to Running, whether the read succeeded (and conf was published) or
 * failed. Stopping the actor closes the client.
 */
package com.dalnorex.pipeline.common.configuration

import akka.actor._
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.configuration.ZookeeperActor._
import com.dalnorex.pipeline.common.utils.LazyActorLogging

import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.duration.FiniteDuration
import scala.util.{Failure, Success}

object ZookeeperActor {
  final val name = "zookeeper-config-actor"
  final val updateTimerName = "config-update-timer"

  sealed trait State
  case object Running extends State
  case object UpdatingConfig extends State

  sealed trait Data
  case object FinishedUpdatingConfig
  case object ConfigurationUpdate
  case object ConfigurationChanged
  case object ConfigurationChangedFinally
  case object EmptyConfigurationException extends Exception("Configuration is empty")
  case object ZookeeperConnectionException extends Exception("Can't connect to zookeeper")
}

class ZookeeperActor(conf:Configuration,
                     configClient:ConfigurationClient,
                     waitBeforeUpdatePeriod:FiniteDuration)
                    (implicit val updateContext: ExecutionContext) extends FSM[State, Data] with Stash with ActorLogging with LazyActorLogging {

  // The client starts off the actor thread; its callback only messages self, so FSM state is
  // touched on the actor thread alone. If it fails to start, the actor stops, and its backoff
  // supervisor starts it again.
  Future {
    configClient.start { () =>
      self ! ConfigurationChanged
    }
  }.onFailure { case e: Throwable =>
    error("Failed to initialize configuration client", e.getMessage, "", e)
    self ! PoisonPill
  }

  def updateConfigurationAgent(): Unit = {
    // The read runs inside alter, and its Future outcome comes back only as messages to self, so
    // FSM state still changes on the actor thread. An empty result is logged but still replaces
    // the old value.
    conf.configuration.alter { oldConfiguration =>
      val newConfiguration = configClient.getConfiguration
      if (newConfiguration.isEmpty)
        log.error(s"There are no relevant configuration. Please make sure the the following values are correct: environment=${conf.environment} role=${conf.role} configHost=${conf.configHost}")
      newConfiguration
    }.onComplete {
      case Success(_) => self ! FinishedUpdatingConfig
      case Failure(e) => self ! Status.Failure(e)
    }
  }

  // The FSM carries no state data; null stays the data in every state.
  startWith(Running, null)

  when(Running){
    case Event(ConfigurationChanged,_) =>
      // Reusing one timer name makes each notice replace the pending timer, so a burst of notices
      // yields a single reload, waitBeforeUpdatePeriod after the last one.
      setTimer(updateTimerName, ConfigurationChangedFinally, waitBeforeUpdatePeriod, repeat = false)
      stay
    case Event(ConfigurationChangedFinally, _) =>
      log.debug("ConfigurationChangedFinally received. Updating Configuration agent")
      updateConfigurationAgent()
      goto(UpdatingConfig)
  }

  when(UpdatingConfig){
    case Event(ConfigurationChanged, _) =>
      log.debug("Currently reading new configuration, stashing ConfigurationChanged event for later on")
      stash()
      stay
    case Event(FinishedUpdatingConfig, _) =>
      log.debug("Agent was updated with new configuration")
      log.debug("Publishing new configuration to eventStream")
      context.system.eventStream.publish(conf)
      // Replayed notices restart the timer in Running, so a change seen during the read triggers
      // another reload.
      unstashAll()
      goto(Running)
    case Event(Status.Failure(e), _) =>
      // The configuration keeps its last value; the next change reads it again.
      error("Failed to update configuration", e.getMessage, "", e)
      unstashAll()
      goto(Running)
  }

  onTermination{
    case _ => configClient.close()
  }
}
