/*
 * Boots the program as a child JVM and processes one session through it. It then asks the child to
 * stop and checks that shutdown writes the queued credit deduction within the configured timeout.
 */
package com.dalnorex.pipeline.processor.host

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.concurrent.TimeUnit

import com.dalnorex.pipeline.common.aerospike.{AerospikeClientAdapter, AerospikeClientFactory}
import com.dalnorex.pipeline.common.dal.AerospikeSessionsRepository
import com.dalnorex.pipeline.testkit.{Program, Sessions, TestConfig}
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.io.Source

class ShutdownTest {

  /**
   * Boot in a process of its own, with a credit deduction interval far beyond the test, so only the
   * shutdown can write the deduction that processing a session queues.
   */
  @Test
  def sigtermWritesThePendingDeductionAndExitsBeforeTheTimeout(): Unit = {
    Program.standIns
    Program.seedProject(projectId = 502, subscriberId = 5, credits = 10)
    val settings = Files.createTempDirectory("boot")
    val csv = Source.fromInputStream(getClass.getResourceAsStream("/processor-configuration.csv"), "UTF-8").mkString
    // Copies the bundled CSV and raises the deduction interval from 5 to 600 seconds.
    Files.write(settings.resolve("processor-configuration.csv"), csv.replace("ProjectCreditsDeductionUpdateIntervalInSeconds,,5", "ProjectCreditsDeductionUpdateIntervalInSeconds,,600").getBytes(UTF_8))
    Files.write(settings.resolve("application.conf"), "include classpath(\"application.conf\")\n".getBytes(UTF_8))
    val log = settings.resolve("boot.log").toFile
    // The child uses this JVM's java binary and class path, reads its config file from the temp
    // directory, and is passed four system properties taken from this JVM.
    val jvm = List(java.lang.System.getProperty("java.home") + "/bin/java", "-cp", java.lang.System.getProperty("java.class.path"), "--add-opens", "java.base/java.lang=ALL-UNNAMED",
      "-Dconfig.file=" + settings.resolve("application.conf")) ++
      List("com.amazonaws.regions.RegionUtils.fileOverride", "com.amazonaws.sdk.disableCertChecking", "http.proxyHost", "http.proxyPort").map(p => s"-D$p=${java.lang.System.getProperty(p)}")
    val boot = new ProcessBuilder((jvm :+ "com.dalnorex.pipeline.processor.host.Boot").asJava).redirectErrorStream(true).redirectOutput(log).start()
    try {
      // The merged log is polled until the ready line appears.
      Sessions.eventually("ready")(Some(Source.fromFile(log).mkString).filter(_.contains("Processor is ready")))
      val config = TestConfig.fromCsv()
      val sessions = new Sessions(config, new AerospikeSessionsRepository(config, new AerospikeClientAdapter(AerospikeClientFactory(config))))
      sessions.writeAndPublish(sessions.newSessionId(), Some(0 to 4), 502)
      // A message on PostProcessing means the session was processed, so its deduction is queued.
      sessions.nextMessage("PostProcessing")

      // On Unix, destroy sends SIGTERM, so the program's own shutdown path runs.
      boot.destroy()
      assertTrue(boot.waitFor(ConfigFactory.load().getInt("processor.shutdown-timeout-sec"), TimeUnit.SECONDS))
      assertTrue(Source.fromFile(log).mkString.contains("Updated all pending credit deductions"))
      // Ten seeded credits less the one deduction leave nine.
      assertEquals(9, Program.credits(502))
    } finally boot.destroyForcibly()
  }
}
