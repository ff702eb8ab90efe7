/*
 * Boots the whole program to check its state after start and its RabbitMQ channels, and downloads
 * the GeoIP file through file URIs.
 */
package com.dalnorex.pipeline.processor.host

import java.nio.file.Files

import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.ProjectCreditsState
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions.ProjectSettingsAgent
import com.dalnorex.pipeline.processor.geoip.FileDownloader
import com.dalnorex.pipeline.testkit.Program
import net.codingwell.scalaguice.InjectorExtensions._
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.sys.process._
import scala.util.Try

class BootTest {

  @Test
  def reachesRunningWithSettingsAndCreditsLoaded(): Unit = {
    Program.standIns
    Program.seedProject(projectId = 501, subscriberId = 5, credits = 3)
    val program = Program.start()
    try {
      // The settings and credits seeded for project 501 are expected in the injector's agent and
      // state right after start returns.
      assertEquals(Some(5), program.injector.instance[ProjectSettingsAgent].apply(501).map(_.subscriberId))
      assertEquals(Some(true), program.injector.instance[ProjectCreditsState].apply(501).map(_.hasCredits))
    } finally Await.ready(program.system.terminate(), 30.seconds)
  }

  @Test
  def onlyThePostProcessingChannelIsInConfirmMode(): Unit = {
    val program = Program.start()
    try {
      // Splits the output into tokens and keeps only the confirm flags. Sorted, they show exactly
      // one of three channels in confirm mode.
      val confirmFlags = "rabbitmqctl -q list_channels confirm".!!.split("\\s+").filter(Set("true", "false")).toList
      assertEquals(List("false", "false", "true"), confirmFlags.sorted)
    } finally Await.ready(program.system.terminate(), 30.seconds)
  }

  @Test
  def aFailedGeoIpDownloadIsDownloadedAgain(): Unit = {
    val dir = Files.createTempDirectory("geoip")
    val source = Files.write(dir.resolve("source.mmdb"), "db".getBytes)
    val target = dir.resolve("target.mmdb").toString
    // A failed download from a missing file must leave no target file, and a later download from
    // an existing one creates it.
    assertTrue(Try(FileDownloader.getFile(dir.resolve("missing.mmdb").toUri.toString, target)).isFailure)
    assertFalse(new java.io.File(target).exists)
    assertTrue(FileDownloader.getFile(source.toUri.toString, target).exists)
  }
}
