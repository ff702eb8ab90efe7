/*
 * Project settings records, a processing-type enumeration and an Akka Agent mapping project id to
 * settings, queried one project at a time through ProjectSettingsAgent.
 */
package com.dalnorex.pipeline.common.dal.projectsettings

import akka.agent.Agent

import scala.concurrent.ExecutionContext

object ProjectSettingsDefinitions {

  object ProcessingType extends Enumeration {
    type ProcessingType = Value
    /**
     * Explicit ids mean ProcessingType(2) resolves to EventTriggering, while an unlisted id such
     * as 0 throws NoSuchElementException.
     */
    val Rollback: Value = Value(-1)
    val Full: Value = Value(1)
    val EventTriggering: Value = Value(2)
  }

  import ProcessingType._

  case class ProjectSettings(projectId: Int,
                             subscriberId: Int,
                             processingType: ProcessingType,
                             recordingRatio: Double,
                             enforceAllSensitive: Boolean,
                             allowPcRecording: Boolean,
                             allowMobileRecording: Boolean)

  /**
   * Starts empty, so lookups return None until the map is replaced.
   */
  def emptyProjectSettingsAgent(implicit ec: ExecutionContext): ProjectSettingsAgent = {
    ProjectSettingsAgent(Agent(Map.empty[Int, ProjectSettings]))
  }

  val projectSettingsUpdateEventName = "ProjectSettingsEvent"

  case class ProjectSettingsAgent(agent: Agent[Map[Int, ProjectSettings]]) {
    /**
     * Reads the agent's current snapshot without waiting for pending updates, and returns None for
     * an unknown project id.
     */
    def apply(projectId: Int): Option[ProjectSettings] = agent.apply().get(projectId)
  }

}
