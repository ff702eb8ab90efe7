/*
 * Tests the CSV configuration source. A CsvActor given a Configuration with a CSV path publishes
 * on the event stream the rows that match its environment and role, keyed "Section.Key". It
 * publishes again after the file changes. getCsvFilePath resolves a bare file name against the
 * working directory when config.file is itself a bare name.
 */
package com.dalnorex.pipeline.common.configuration

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}
import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}

import akka.actor.{Actor, ActorSystem, Props}
import akka.agent.Agent
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import org.junit.Assert._
import org.junit.Test

/** CSV mode (processor.load-configuration-from-csv-file = true): read, publish, reread on change. */
class CsvActorTest {

  @Test
  def publishesTheRowsOfItsEnvironmentAndRoleAndRereadsAModifiedFile(): Unit = {
    val csv = Files.createTempDirectory("csv-configuration").resolve("processor-configuration.csv")
    // The columns are environment, role, section, key, an empty column, and the value; only the
    // first two rows match "local" and "processor".
    def write(bucket: String) = Files.write(csv, (
      s"local,processor,Global,BucketName,,$bucket\n" +
        "local,processor,PreProcess,RabbitMQHost,,127.0.0.1\n" +
        "staging,processor,Global,BucketName,,elsewhere\n" +
        "local,collector,Global,AeroSpikeNodes,,elsewhere\n").getBytes(UTF_8))
    write("bucket-1")

    val system = ActorSystem("csv-actor-test")
    try {
      val conf = Configuration(Agent(Map.empty[String, String])(system.dispatcher), "local", "processor", csv.toString)
      val published = new LinkedBlockingQueue[Map[String, String]]()
      val listener = system.actorOf(Props(new Actor {
        def receive = { case c: Configuration => published.put(c.configuration.get) }
      }))
      // Subscribing before the actor is created means its first publication is not missed.
      system.eventStream.subscribe(listener, classOf[Configuration])
      system.actorOf(Props(classOf[CsvActor], conf, system.dispatcher), CsvActor.name)

      assertEquals(Map("Global.BucketName" -> "bucket-1", "PreProcess.RabbitMQHost" -> "127.0.0.1"),
        published.poll(10, TimeUnit.SECONDS))

      write("bucket-2")
      // the actor polls for modifications every 5 seconds
      assertEquals(Map("Global.BucketName" -> "bucket-2", "PreProcess.RabbitMQHost" -> "127.0.0.1"),
        published.poll(15, TimeUnit.SECONDS))
      // A read through conf by the bare key finds the "Global." entry and already shows the new
      // value.
      assertEquals("bucket-2", conf("BucketName"))
    } finally system.terminate()
  }

  @Test
  def findsTheFileInTheWorkingDirectoryWhenTheConfigFileIsGivenByNameAlone(): Unit = {
    // The previous value is restored in finally, so later tests see config.file as it was.
    val before = sys.props.get("config.file")
    sys.props("config.file") = "application.conf"
    try assertEquals(Paths.get("processor-configuration.csv").toAbsolutePath.toString,
      ConfigurationDefinitions.getCsvFilePath("processor-configuration.csv"))
    finally before match {
      case Some(file) => sys.props("config.file") = file
      case None => sys.props -= "config.file"
    }
  }
}
