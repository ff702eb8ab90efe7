/*
 * Sends a failed session either to a lagging queue as JSON bytes or to dead-letter storage, and
 * reads dead-lettered sessions back. For dead-lettering, the session is wrapped in a
 * SessionProcessingException, written as JSON, zipped and uploaded. The companion object holds the
 * zip transformation, date format and json4s formats that both the write and read paths use.
 * Container names combine a configured base name with the yyMMdd date taken from the session id,
 * so both paths find the same container from the id alone.
 */
package com.dalnorex.pipeline.processor.logic.flow

import java.text.SimpleDateFormat
import java.util.Date
import akka.actor.ActorRef
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionDetails
import com.dalnorex.pipeline.common.dal.storage.{ArchivePackage, _}
import com.dalnorex.pipeline.common.identity.LongIdentityProvider
import com.dalnorex.pipeline.common.rabbitmq.QueueActions.Publish
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.ProcessingError.ProcessingError
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.{ProcessingError, SessionMessage, SessionMessageType}
import org.json4s.{DefaultFormats, _}
import org.json4s.ext.EnumNameSerializer
import org.json4s.native.Serialization
import org.json4s.native.Serialization._

object ProcessorErrorPublisher {
  val zip = new ZipStorageTransformation

  /**
   * Used to format the date for the container name
   */
  final val dateFormat: SimpleDateFormat = new SimpleDateFormat("yyMMdd")

  // Throwable internals are skipped and the optional cause is stored as its string form
  implicit val formats = DefaultFormats + new EnumNameSerializer(ProcessingError) +
    new EnumNameSerializer(SessionMessageType) +
    new FieldSerializer[SessionProcessingException](
      FieldSerializer.ignore("stackTrace") orElse
        FieldSerializer.ignore("suppressedExceptions") orElse
        FieldSerializer.ignore("detailMessage") orElse {
        // The cause is written as its toString text, so only its description is kept in the JSON.
        case ("cause", Some(e: Throwable)) => Some("cause", e.toString)
      })

  def unzipAndDeserializePackage(deadLetterPackage: ArchivePackage[Array[Byte]]): SessionProcessingException = {
    // Only the first archive entry is read as JSON, and an archive with no entries fails on head.
    val json = (deadLetterPackage !~> zip).content.head.content
    read[SessionProcessingException](json)
  }

  def unzipAndDeserializeContent(content: Array[Byte]): SessionProcessingException = {
    // Raw zipped bytes are wrapped in a package with an empty container and name so the
    // package-based path can be reused.
    unzipAndDeserializePackage(ArchivePackage("", "", content))
  }
}

/**
 * The Throwable is built with writableStackTrace false, so it records no stack trace, and its
 * message carries the error and session id.
 */
case class SessionProcessingException(sessionMessage: SessionMessage,
                                      error: ProcessingError,
                                      sessionDetails: Option[SessionDetails] = None,
                                      cause: Option[Throwable] = None)
  extends Throwable(s"Error occurred while processing. error=$error sid=${sessionMessage.sessionId}", null, true, false)

trait ErrorPublisher {
  def publishToLagging(sessionMessage: SessionMessage): Unit
  def publishToDeadLetter(errorDetails: SessionProcessingException): Unit
}

class ProcessorErrorPublisher(configuration: Configuration, laggingQueue: ActorRef, storageProvider: StorageProvider[Array[Byte]])
  extends ErrorPublisher with LazyLogger {

  import ProcessorErrorPublisher._

  /**
   * sends the session data and error details to the dead letter storage
   *
   * @param errorDetails the exception that needs to be dead lettered
   */
  override def publishToDeadLetter(errorDetails: SessionProcessingException): Unit = {
    val sessionId = errorDetails.sessionMessage.sessionId.toString
    info(s"Uploading dead letter data to storage and acking session. sid=$sessionId")

    // The date comes from the timestamp inside the session id, not the current clock, so
    // readFromDeadLetter can compute the same container later.
    val container = configuration("DeadLetterArchiver", "ContainerName") +
      dateFormat.format(new Date(LongIdentityProvider.toUtcTimeMillis(errorDetails.sessionMessage.sessionId)))

    debug(s"SessionDetails sid=${errorDetails.sessionMessage.sessionId} messages:\n" +
      s"${errorDetails.sessionDetails.map(_.messages.mkString("\n")).getOrElse("No Messages")}")
    val json = Serialization.write(errorDetails)

    // There is one entry named sid.json holding the serialized exception.
    val deadLetterPackage = ArchivePackage(container, sessionId, Array(ArchiveEntry(sessionId + ".json", json)))
    // Zips the package, then hands it to the storage provider.
    deadLetterPackage ~> zip ~> storageProvider
    debug("Upload to Dead Letter + ack is done")
  }

  override def publishToLagging(sessionMessage: SessionMessage): Unit = {
    debug(s"Publishing session to lagging queue and acking. sid=${sessionMessage.sessionId}")
    // The session is sent as the bytes of its live-session JSON form, as a Publish message.
    laggingQueue ! Publish(sessionMessage.toLiveSessionMessageAsJson.getBytes)
  }

  def readFromDeadLetter(sessionId: Long): SessionProcessingException = {
    val container = configuration("DeadLetterArchiver", "ContainerName") +
      dateFormat.format(new Date(LongIdentityProvider.toUtcTimeMillis(sessionId)))

    // Looks for sid.zip in the container built the same way as in publishToDeadLetter.
    val deadLetterPackage = storageProvider.restore(container, sessionId + ".zip")

    ProcessorErrorPublisher.unzipAndDeserializePackage(deadLetterPackage)
  }
}
