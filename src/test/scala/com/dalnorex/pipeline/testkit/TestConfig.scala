package com.dalnorex.pipeline.testkit

import akka.agent.Agent
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.github.tototoshi.csv.CSVReader

import scala.concurrent.ExecutionContext.Implicits.global
import scala.io.Source

/**
 * The program's own CSV settings as a Configuration, with the given keys ("instance.key") replaced.
 */
object TestConfig {
  def fromCsv(overrides: (String, String)*): Configuration = {
    val reader = CSVReader.open(Source.fromInputStream(getClass.getResourceAsStream("/processor-configuration.csv")))
    val settings = try reader.all().map(row => row(2) + "." + row(3) -> row(5)).toMap finally reader.close()
    Configuration(Agent(settings ++ overrides), "local", "processor", "")
  }
}
