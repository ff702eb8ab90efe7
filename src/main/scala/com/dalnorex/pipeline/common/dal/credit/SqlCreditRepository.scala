/*
 * Reads and updates per-project credit data in SQL Server through a scalikejdbc connection pool
 * named 'projectcredits. init must run before the other calls: it parses the configured connection
 * string into a JDBC URL, user and password and registers the pool. deductProjectCredits and
 * getProjectCreditCurrentStates borrow sessions from that pool, and dispose closes it.
 */
package com.dalnorex.pipeline.common.dal.credit

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.ProjectCreditCurrentState
import com.dalnorex.pipeline.common.utils.{LazyLogger, SqlServerConnectionStringParser}
import com.google.inject.Inject
import scalikejdbc._
import scalikejdbc.config._
import akka.agent.Agent
import scala.concurrent.ExecutionContext.Implicits.global

class SqlCreditRepository @Inject() (configuration:Configuration) extends CreditRepository with SqlServerConnectionStringParser with LazyLogger{
  def this(connectionString: String) = {
    // Wraps the bare connection string in a Configuration whose single entry holds it, so the
    // class can be built without injection.
    this(configuration = Configuration(Agent(Map("Global.RecordingsRepositoryConnectionString" -> connectionString)), "", "", ""))
  }
  override def init(): Unit = {
    debug("SqlProjectSettingsRepository: Initializing DB Connection")
    DBs.loadGlobalSettings()
    Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver")
    val connectionString = configuration("RecordingsRepositoryConnectionString")
    val (jdbcUrl, user, password) = parseSqlServerConnectionString(connectionString)
      // If reading pool settings throws ConfigurationException, the pool is still registered with
      // scalikejdbc defaults.
      try
      {
        val settings = DBs.readConnectionPoolSettings()
        ConnectionPool.add('projectcredits, jdbcUrl, user, password, settings)
      }
      catch
      {
        case e: ConfigurationException =>
          warn("Failed to get scalikejdbc config from file. Trying to open connection with default settings", e)
          ConnectionPool.add('projectcredits, jdbcUrl, user, password)
      }
  }

  override def dispose(): Unit = scala.concurrent.blocking{
    ConnectionPool.close('projectcredits)
  }

  override def deductProjectCredits(projectsAndCredits: Map[Int, Int]): Unit = {
    // Keys and values come from the same Map, so the i-th id pairs with the i-th amount; Map(3 ->
    // 5, 7 -> 2) sends "3,7" and "5,2".
    val projectIds = projectsAndCredits.keys.mkString(",")
    val creditsToDeduct = projectsAndCredits.values.mkString(",")
    NamedDB('projectcredits).readOnly { implicit session =>
        using(session.connection.prepareCall("{call spUpdateProjectCreditsByString(?, ?)}")) { stmt =>
          stmt.setString(1, projectIds); stmt.setString(2, creditsToDeduct); stmt.execute()
        }
    }
  }

  override def getProjectCreditCurrentStates: Map[Int, ProjectCreditCurrentState] = {
    debug("Updating Credit Current State from DB")
    NamedDB('projectcredits).readOnly { implicit session =>
      // Maps each row's ProjectId and HasCredits columns into a ProjectCreditCurrentState.
      object ProjectCreditCurrentState extends SQLSyntaxSupport[ProjectCreditCurrentState] {
        override val tableName = "vProjectCreditsCurrentState"
        def apply(rs: WrappedResultSet): ProjectCreditCurrentState = new ProjectCreditCurrentState(rs.int("ProjectId"), rs.boolean("HasCredits"))
      }
      val projectCredits = scala.concurrent.blocking {
        sql"select ProjectId,HasCredits from vProjectCreditsCurrentState".map(ProjectCreditCurrentState(_)).list().apply()
      }
      debug(s"Read ${projectCredits.size} records from vProjectCreditsCurrentState")
      // Keyed by projectId; if an id repeats, the later row wins.
      projectCredits.map(p => p.projectId -> p)(scala.collection.breakOut).toMap
    }
  }
}
