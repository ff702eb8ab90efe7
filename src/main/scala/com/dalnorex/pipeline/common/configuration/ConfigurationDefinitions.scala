/*
 * Builds the Configuration value that pipeline components share. getEnvironmentRoleAndHost reads a
 * component's section from the Typesafe config and picks the configuration source, either a
 * ZooKeeper host or a CSV file path. createEmptyConfig wraps those values around an empty
 * Agent-held map that is filled later. Configuration.apply resolves "instance.key" lookups against
 * the Agent's current map.
 */
package com.dalnorex.pipeline.common.configuration

import java.io.File
import java.nio.file.Paths

import akka.agent.Agent
import com.dalnorex.pipeline.common.utils.WaitableEvent
import com.typesafe.config.ConfigFactory

import scala.concurrent.ExecutionContext

import org.slf4j.LoggerFactory

object ConfigurationDefinitions {

  val configurationActorName = "configuration-actor"

  def getCsvFilePath(csvFileName: String): String =
   sys.props.get("config.file") match {
      // the CSV file is looked up next to the file given by -Dconfig.file
      case Some(configFilePath) =>
        // With -Dconfig.file=/etc/app/app.conf and "x.csv", this returns "/etc/app/x.csv"; a bare
        // file name is in the working directory.
        val configDir = Paths.get(configFilePath).toAbsolutePath.getParent.toString
        return Paths.get(configDir, csvFileName).toString
      // otherwise, we load the path from the resources directory
      case None =>
        // The leading slash makes the name relative to the classpath root, and the URL's file part
        // becomes an absolute path.
        val resourceUrl = getClass.getResource("/" + csvFileName).getFile
        return new File(resourceUrl).getAbsolutePath
    }

  /**
   * For section "ingest" it reads ingest.environment, ingest.component-type and
   * ingest.load-configuration-from-csv-file, then either ingest.config-host or
   * ingest.csv-configuration-file.
   */
  def getEnvironmentRoleAndHost(componentConfigSectionName:String):(String, String, String) = {
    lazy val cfgFactory = ConfigFactory.load()
    val environment = cfgFactory.getString(componentConfigSectionName + ".environment")
    val role = cfgFactory.getString(componentConfigSectionName + ".component-type")
    // When the CSV flag is true, configHost holds a file path rather than a host.
    val configHost = if (!cfgFactory.getBoolean(componentConfigSectionName + ".load-configuration-from-csv-file")) cfgFactory.getString(componentConfigSectionName + ".config-host") else getCsvFilePath(cfgFactory.getString(componentConfigSectionName + ".csv-configuration-file"))

    return (environment, role, configHost)
  }
  def createEmptyConfig(componentConfigSectionName:String)(implicit ec:ExecutionContext):Configuration = {
    val (environment, role, configHost) = getEnvironmentRoleAndHost(componentConfigSectionName)
    // The map starts empty, so any lookup before it is filled throws MissingConfigurationKey.
    return new Configuration(Agent(Map.empty[String, String]), environment, role, configHost)
  }

  case class Configuration(configuration: Agent[Map[String, String]], environment:String, role:String, configHost:String) extends WaitableEvent {

    override val name = "config"

    def apply(instanceName: String, key: String): String = {
      try {
        // Reads the Agent's current snapshot; with instanceName "Global" and key "timeout" it
        // looks up "Global.timeout".
        configuration()(instanceName + "." + key)
      }
      catch {
        // The map's NoSuchElementException is logged and replaced by MissingConfigurationKey
        // naming the full dotted key.
        case e: NoSuchElementException => val errorMsg =  s"Configuration key '$instanceName.$key' doesn't exist"
          LoggerFactory.getLogger(this.getClass).error(errorMsg)
          throw new MissingConfigurationKey(instanceName + "." + key)
      }
    }

    /**
     * Shorthand for keys stored under the "Global" prefix.
     */
    def apply(key: String): String = apply("Global", key)
  }

  case class MissingConfigurationKey(key: String) extends Exception(s"Configuration key '$key' doesn't exist")

}
