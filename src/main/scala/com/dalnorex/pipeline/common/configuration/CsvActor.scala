/*
 * Keeps a shared configuration agent in sync with a CSV file by loading it once at start, then
 * reloading whenever a directory watch reports a change to that file. The check runs every five
 * seconds on the scheduler and also on any message the actor gets. Each reload keeps rows matching
 * the configured environment and role, then publishes the configuration on the system event stream
 * if it succeeds. postStop cancels the timer and closes the watch service.
 */
package com.dalnorex.pipeline.common.configuration

import java.nio.file.{FileSystems, Path, Paths, StandardWatchEventKinds}

import akka.actor.{Actor, ActorLogging}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.Using
import com.github.tototoshi.csv.CSVReader

import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Failure, Success}

object CsvActor {
  val name = "csv-actor"

  case object checkIfFileIsModified

}

class CsvActor(configuration: Configuration)(implicit val updateContext: ExecutionContext) extends Actor with ActorLogging {
  private final val fileModificationsPollInterval = 5 seconds
  val csvConfigurationFilePath = configuration.configHost
  /**
   * Registers the parent directory, because watch services track directories; events for sibling
   * files are filtered out in isFileModified.
   */
  private val watcher = watchFile(csvConfigurationFilePath)
  // Taken here, since updates complete off the actor's thread.
  private val eventStream = context.system.eventStream

  log.info("Reading configuration from file {}", csvConfigurationFilePath)
  updateConfigurationAgent()
  val schedulerCancellable = context.system.scheduler.schedule(
    fileModificationsPollInterval,
    fileModificationsPollInterval) {
    if (isFileModified(csvConfigurationFilePath)) {
      log.info("Csv file has been modified. Rereading file")
      updateConfigurationAgent()
    }
  }

  override def receive: Receive = {
    // Any message triggers the same check, run on updateContext instead of the actor's thread.
    case _ => Future {
      if (isFileModified(csvConfigurationFilePath)) {
        log.info("Csv file has been modified. Rereading file")
        updateConfigurationAgent()
      }
    }(updateContext)
  }

  override def postStop(): Unit = {
    schedulerCancellable.cancel()
    watcher.close()
  }

  def getConfiguration: Map[String, String] = {
    val source = scala.io.Source.fromFile(csvConfigurationFilePath)
    Using.using(CSVReader.open(source)) { reader =>
      // A row env,role,db,host,x,h1 becomes "db.host" -> "h1"; for duplicate keys, toMap keeps the
      // last row.
      reader.all().view
        .filter(l => l.head == configuration.environment && l(1) == configuration.role)
        .map(t => t(2) + "." + t(3) -> t(5)).toMap
    }
  }

  def watchFile(fileName: String) = {
    val directory = Paths.get(fileName).getParent
    val watcher = FileSystems.getDefault.newWatchService()
    directory.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY)
    watcher
  }

  def isFileModified(fileName: String): Boolean = {
    // poll does not block and returns null when no events are queued.
    val key = watcher.poll()
    if (key != null) {
      val events = key.pollEvents().asScala
      val fileNameOnly = Paths.get(fileName).getFileName
      val isModified = events.exists(_.context().asInstanceOf[Path].endsWith(fileNameOnly))
      // Without reset the key stops signalling, so later edits would go unseen.
      key.reset()
      isModified
    }
    else {
      false
    }
  }

  def updateConfigurationAgent() = {
    // getConfiguration runs on updateContext; failures are only logged and nothing is published.
    configuration.configuration.alterOff(_ => getConfiguration)(updateContext) onComplete {
      case Success(c) =>
        log.info("Finished reading configuration from Csv file. Publishing event.")
        eventStream.publish(configuration)
      case Failure(e) => log.error(e, "Failed to read configuration from Csv file {}", csvConfigurationFilePath)
    }
  }
}
