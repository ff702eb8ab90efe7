/*
 * Source of the full project settings map keyed by project id, with init and dispose bracketing
 * its use.
 */
package com.dalnorex.pipeline.common.dal.projectsettings

import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.ProjectSettings
import com.dalnorex.pipeline.common.utils._

trait ProjectSettingsRepository extends Disposable {
  def getProjectSettings: Map[Int, ProjectSettings]

  def init(): Unit

}
