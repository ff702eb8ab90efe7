/*
 * Actor that hands PeriodicUpdateActor the repository's settings map as its data, the shared
 * settings agent and a configured refresh interval. The repository is initialised when the actor
 * starts and disposed when it stops.
 */
package com.dalnorex.pipeline.common.dal.projectsettings

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.{ProjectSettings, ProjectSettingsAgent}
import com.dalnorex.pipeline.common.utils._

import scala.concurrent.duration._
import scala.concurrent.ExecutionContext
import scala.language.postfixOps

class ProjectSettingsUpdater(configuration: Configuration,
                             projectSettingsRepository: ProjectSettingsRepository,
                             projectSettingsAgent: ProjectSettingsAgent)(implicit override val updateContext: ExecutionContext)
  extends PeriodicUpdateActor[Map[Int, ProjectSettings]] {

  override def getData: Map[Int, ProjectSettings] = projectSettingsRepository.getProjectSettings

  override val dataName: String = ProjectSettingsDefinitions.projectSettingsUpdateEventName

  /**
   * Same agent the passed-in ProjectSettingsAgent wraps, so lookups through that wrapper see
   * whatever is stored here.
   */
  override val theAgent = projectSettingsAgent.agent

  /**
   * A def, so the setting is reread on each call; "15" gives 15 minutes, and a non-numeric value
   * throws NumberFormatException.
   */
  override def refreshInterval: FiniteDuration = configuration("ProjectSettingsRefreshIntervalMinutes").toInt minutes

  override def preStart(): Unit = projectSettingsRepository.init()

  override def postStop(): Unit = projectSettingsRepository.dispose()
}

object ProjectSettingsUpdater {
  val name = "project-updater"
}
