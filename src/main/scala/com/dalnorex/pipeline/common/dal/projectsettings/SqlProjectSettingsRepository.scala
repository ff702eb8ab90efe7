/*
 * Reads project recording settings from a SQL Server table through a named scalikejdbc connection
 * pool and returns them keyed by project id. Construction loads the global database settings and
 * the driver class. init must run before getProjectSettings so that the 'projectsettings pool
 * exists, and dispose closes that same pool.
 */
package com.dalnorex.pipeline.common.dal.projectsettings

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.{ LazyLogger, SqlServerConnectionStringParser }
import com.google.inject.Inject
import scalikejdbc._
import scalikejdbc.config.DBs

import scala.concurrent.blocking

class SqlProjectSettingsRepository @Inject() (val config: Configuration)
    extends ProjectSettingsRepository
    with SqlServerConnectionStringParser
    with LazyLogger {

  import ProjectSettingsDefinitions._

  debug("SqlProjectSettingsRepository: Loading jdbc driver")
  // These run in the constructor, so the driver is loaded before init opens any connection.
  DBs.loadGlobalSettings()
  Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver")

  override def init() {
    debug("SqlProjectSettingsRepository: Initializing DB Connection")
    // The Global connection string is split into the URL, user and password that the pool needs.
    val (jdbcUrl, user, password) = parseSqlServerConnectionString(config("Global", "AdministrationRepositoryConnectionString"))
    debug(s"Connecting with jdbc url $jdbcUrl")
    val settings = DBs.readConnectionPoolSettings()
    // The pool settings come from the global settings loaded at construction.
    ConnectionPool.add('projectsettings, jdbcUrl, user, password, settings)
  }

  override def dispose() {
    blocking {
      ConnectionPool.close('projectsettings)
    }
  }

  override def getProjectSettings: Map[Int, ProjectSettings] = {
    debug("Updating ProjectSettings from DB")
    NamedDB('projectsettings) readOnly { implicit session =>
      implicit object projectSettingsSyntax extends SQLSyntaxSupport[ProjectSettings] {
        override val tableName = "ProjectRecordingConfiguration"
        def apply(rs: WrappedResultSet): ProjectSettings = {
          ProjectSettings(
            rs.int("ProjectId"),
            rs.int("SubscriberId"),
            ProcessingType(rs.int("ProcessingTypeId")),
            rs.double("RecordingRatio"),
            rs.boolean("EnforceAllSensitive"),
            rs.boolean("AllowPcRecording"),
            rs.boolean("AllowMobileRecording")
          )
        }
      }
      // The query blocks the calling thread, so it is wrapped to signal that to the execution
      // context.
      val projects = blocking {
        sql"select ProjectId,SubscriberId,ProcessingTypeId,RecordingRatio,EnforceAllSensitive,AllowPcRecording,AllowMobileRecording from ProjectRecordingConfiguration"
          .map(projectSettingsSyntax.apply)
          .list()
          .apply()
      }
      debug(s"Read ${projects.size} records from ProjectSettings")
      debug(String.join("\n", projects.map(p => s"${p.toString}").toArray: _*))
      // If two rows share a ProjectId, the later row in the list wins in the map.
      projects.view.map(p => p.projectId -> p).toMap
    }
  }
}
