/*
 * Defines the values used while the host service starts: start and started signals, a per-module
 * initialization outcome, and a context bundling configuration, the Aerospike client, project
 * settings and the inbound and outbound queues.
 */
package com.dalnorex.pipeline.processor.host

import com.dalnorex.pipeline.common.aerospike.AerospikeOperations
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.ProjectSettingsAgent
import com.dalnorex.pipeline.common.rabbitmq.QueueActions

object InitServiceFlow {

  /**
   * Being sealed, it can only be extended in this file.
   */
  sealed trait ServiceMessage

  case object StartService extends ServiceMessage
  case object ServiceStarted extends ServiceMessage

  /**
   * The module is typed Any, so a reader must match or cast to use it.
   */
  case class ModuleInitialized(success : Boolean, module : Option[Any])

  case class ServiceContext(config: Configuration, aerospikeClient: AerospikeOperations, projectSettings: ProjectSettingsAgent,
                            inQ: QueueActions, outQ: QueueActions)


}

class InitServiceFlow(injector: com.google.inject.Injector)
