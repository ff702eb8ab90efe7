package com.dalnorex.pipeline.common.dal.credit

import akka.agent.Agent
import scala.concurrent.ExecutionContext

import com.dalnorex.pipeline.common.utils.Disposable
import CreditDefinitions._

object CreditDefinitions {
  case class ProjectCreditCurrentState(projectId: Int, hasCredits: Boolean)
  case class ProjectCreditsState(agent: Agent[Map[Int, ProjectCreditCurrentState]]) {
    /**
     * Reads the agent's current snapshot without waiting for queued updates; a project absent from
     * the map yields None.
     */
    def apply(projectId: Int): Option[ProjectCreditCurrentState] =
      agent.apply().get(projectId)
  }
  /**
   * Every lookup returns None until the agent receives its first update.
   */
  def emptyProjectCreditsState(implicit ec: ExecutionContext) =
    ProjectCreditsState(Agent(Map.empty[Int, ProjectCreditCurrentState]))

  val creditUpdateEventName = "CreditUpdateEvent"
}

trait CreditRepository extends Disposable {
  def init(): Unit
  def getProjectCreditCurrentStates: Map[Int, ProjectCreditCurrentState]

  /**
   * Should deduct the project's available credits by the given amount
   * The deduction value will be positive as much as the project credit will be reduced
   */
  def deductProjectCredits(projectsAndCredits: Map[Int, Int]): Unit
}
