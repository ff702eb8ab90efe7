/*
 * Feeds a PeriodicUpdateActor with project credit states read from a CreditRepository, targets the
 * agent inside the shared ProjectCreditsState, and ties the repository's lifetime to the actor's
 * start and stop.
 */
package com.dalnorex.pipeline.common.dal.credit

import scala.concurrent.ExecutionContext

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import com.dalnorex.pipeline.common.utils.PeriodicUpdateActor

import CreditDefinitions._

object CreditUpdaterActor {
  val name = "credit-updater"
}
class CreditUpdaterActor(configuration: Configuration, creditsRepository: CreditRepository, creditsState: ProjectCreditsState)(implicit override val updateContext: ExecutionContext) extends PeriodicUpdateActor[Map[Int, ProjectCreditCurrentState]] {

  import scala.concurrent.duration._

  override val dataName: String = creditUpdateEventName
  override val theAgent = creditsState.agent

  override def getData = {
    creditsRepository.getProjectCreditCurrentStates
  }

  /**
   * The setting must parse as an integer or toInt throws; "15" yields 15 minutes.
   */
  override def refreshInterval: FiniteDuration = configuration("UpdateCreditsStatesMinutesInterval").toInt minutes

  /**
   * Initializes the repository when the actor starts; postStop disposes it.
   */
  override def preStart() = {
    creditsRepository.init()
  }

  override def postStop() = {
    creditsRepository.dispose()
  }
}
