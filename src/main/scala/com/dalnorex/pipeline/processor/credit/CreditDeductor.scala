/*
 * An actor that collects per-project credit deductions in memory and writes them to the credit
 * repository in batches, on a timer read from configuration. Each timed flush takes a snapshot of
 * the pending counts, clears them, and writes the snapshot on the blocking execution context. A
 * failed write sends the snapshot back to the actor to be merged again. A shutdown request does
 * one last flush without rescheduling, replies to the requester and then stops the actor.
 */
package com.dalnorex.pipeline.processor.credit

import akka.actor.{Actor, ActorLogging, PoisonPill}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.credit.CreditRepository
import com.dalnorex.pipeline.common.utils.LazyActorLogging

import scala.collection.mutable
import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.util.Success
import scala.util.control.NonFatal

/**
  * Houses all logic related to deducting and saving credits
  **/
class CreditDeductor(configuration: Configuration, creditRepository: CreditRepository,
                     longBlockingOperationsContext: ExecutionContext)
  extends Actor with ActorLogging with LazyActorLogging {

  /**
   * Pending deduction totals keyed by project id; only touched while the actor handles a message.
   */
  val pendingDeductions = mutable.Map[Int, Int]()

  override def preStart(): Unit = scheduleCreditUpdate()

  def scheduleCreditUpdate(): Unit = {
    val creditUpdateInterval = configuration("Processor", "ProjectCreditsDeductionUpdateIntervalInSeconds").toInt.seconds
    context.system.scheduler.scheduleOnce(creditUpdateInterval, self, CreditDeductor.UpdateCredits)
  }

  override def receive: Receive = {
    case CreditDeductor.DeductCredit(projectId) => addPendingDeduction(projectId, 1)

    case CreditDeductor.RestoreCreditDeductions(deductionsSnapshot) =>
      deductionsSnapshot.foreach {
        case (projectId, amount) => addPendingDeduction(projectId, amount)
      }

    // With nothing pending, the repository is skipped but the timer is re-armed, so the update
    // loop keeps running.
    case CreditDeductor.UpdateCredits if pendingDeductions.isEmpty => scheduleCreditUpdate()

    case CreditDeductor.UpdateCredits => deductCredits()

    case CreditDeductor.ShutdownRequest =>
      // sender() is only valid while this message is handled, so it is captured before the future
      // completes.
      val originalSender = sender()
      deductCredits(scheduleNextUpdate = false) onComplete {
        result =>
          result match {
            case Success(true) => info("Updated all pending credit deductions. Shutting down.")
            case _ => error("Failed to update pending credit deductions. Credit deductions will be lost. Shutting down.")
          }

          originalSender ! CreditDeductor.ShutdownCompleted
          self ! PoisonPill
      }
  }

  def deductCredits(scheduleNextUpdate: Boolean = true): Future[Boolean] = {
    // Snapshot and clear happen on the actor's thread, so deductions that arrive during the write
    // collect in the emptied map.
    val deductionsSnapshot = pendingDeductions.toMap
    pendingDeductions.clear

    Future {
      try {
        info(s"Deducting credits for ${deductionsSnapshot.size} projects")
        debug("Pending credits deductions: s" + deductionsSnapshot)
        creditRepository.deductProjectCredits(deductionsSnapshot)
        true
      } catch {
        case NonFatal(ex) =>
          error("Failed to deduct credits. Will retry to deduct on next credit deduction update", ex)
          // Merging goes through a message, so it too runs on the actor's thread: a failed
          // snapshot {7 -> 3} plus two new deductions for 7 gives 5.
          self ! CreditDeductor.RestoreCreditDeductions(deductionsSnapshot)
          false
      } finally {
        debug("Credits deducted")
        // Runs after success or failure, so a failed write is retried on the next tick.
        if(scheduleNextUpdate) this.scheduleCreditUpdate()
      }
    }(longBlockingOperationsContext)
  }

  def addPendingDeduction(projectId: Int, amount: Int) =
    // A missing project starts at 0, so adding 1 gives 1.
    pendingDeductions(projectId) = pendingDeductions.getOrElse(projectId, 0) + amount
}

object CreditDeductor {
  final val name = "credit-deductor"

  case class DeductCredit(projectId: Int)
  case object ShutdownRequest
  case object ShutdownCompleted
  case class RestoreCreditDeductions(deductionsSnapshot: Map[Int, Int])
  case object UpdateCredits
}
