/*
 * An Akka state machine that loads a value of type T into an Agent, tells its parent after the
 * first load, and then reloads it on a timer. It starts Idle with Uninitialized data and moves to
 * Active when the first UpdatedData arrives. In Active, each Update message schedules the next one
 * and starts a reload, and GetDataRequest replies with the agent and its last update time.
 * Subclasses supply getData, refreshInterval, theAgent and dataName.
 */
package com.dalnorex.pipeline.common.utils

import akka.actor._
import akka.agent.Agent

import scala.concurrent.duration.FiniteDuration
import scala.concurrent.ExecutionContext
import scala.reflect.{ClassTag, classTag}
import scala.util.{Failure, Success}

object PeriodicUpdateActor {

  case class DataUpdateEvent[T](name: String, agent: Agent[T], updateTimeMillis: Long) extends WaitableEvent

  sealed trait State
  case object Idle extends State
  case object Active extends State

  sealed trait Data
  case object Uninitialized extends Data
  case object Initialize
  case class InitializationFailure(e: Throwable)

  case object Update

  case object GetDataRequest

}

abstract class PeriodicUpdateActor[T: ClassTag](implicit val updateContext: ExecutionContext) extends FSM[PeriodicUpdateActor.State, PeriodicUpdateActor.Data] with ActorLogging with LazyActorLogging{

  import PeriodicUpdateActor._

  private case class UpdatedData(agent: Agent[T], updateTimeMillis: Long) extends Data

  startWith(Idle, Uninitialized)

  def getData:T

  // Sent during construction, so the first load starts as soon as the actor runs, while it is
  // still Idle and Uninitialized.
  self ! Initialize

  when(Idle) {
    case Event(Initialize, Uninitialized) =>
      theAgent.alterOff((originalValue) => {
        getData
      }) onComplete {
        case Success(newData) =>
          self ! UpdatedData(theAgent, java.lang.System.currentTimeMillis())
        case Failure(e) => self ! InitializationFailure(e)
      }
      stay()

    case Event(InitializationFailure(e), Uninitialized) =>
      // Rethrowing inside the actor hands a failed first load to the parent's supervisor strategy.
      throw e

    case Event(data: UpdatedData, Uninitialized) =>
      debug(s"Sending DataUpdateEvent to parent ${context.parent.path}")
      context.parent ! DataUpdateEvent(dataName, data.agent, data.updateTimeMillis)
      scheduleAsyncUpdate
      goto(Active) using data
  }

  when(Active) {
    case Event(Update, data: UpdatedData) =>
      // The next Update is scheduled before this reload starts, so the timer keeps running however
      // long the reload takes.
      scheduleAsyncUpdate
      updateAsync(data.agent)
      stay() using data

    case Event(GetDataRequest, data: UpdatedData) =>
      stay() replying DataUpdateEvent(dataName, data.agent, data.updateTimeMillis)

    // Later reloads come back from updateAsync. They are not sent to the parent again; they only
    // replace the state data and reach onUpdateOccurred.
    case Event(data: UpdatedData, _) =>
      onUpdateOccurred(data)
      stay() using data
  }

  def refreshInterval: FiniteDuration

  val theAgent: Agent[T]

  val dataName: String

  def onUpdateOccurred(data: UpdatedData): Unit = {
  }

  def scheduleAsyncUpdate = {
    context.system.scheduler.scheduleOnce(refreshInterval, self, Update)
  }

  // Keeps the previous value when reading fresh data fails
  def updateAsync(agent: Agent[T]): Unit = {
    agent alterOff { (originalValue) =>
      try {
        getData
      }
      catch {
        case e: Throwable =>
          error(s"Failed to read data ${classTag[T].runtimeClass.getSimpleName}", e.getMessage, "", e,
            s"Will retry in the next interval $refreshInterval.")
          originalValue
      }
    } onSuccess { case newValue =>
      self ! UpdatedData(agent, java.lang.System.currentTimeMillis())
    }
  }
}
