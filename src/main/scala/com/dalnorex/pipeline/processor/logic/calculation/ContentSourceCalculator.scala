package com.dalnorex.pipeline.processor.logic.calculation

import java.net.URI

import scala.util.Try

import com.dalnorex.pipeline.processor.logic.calculation.ContentSourceType.ContentSourceType
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.wrmodel.events.SessionEventTypes

case class ContentSource(contentSourceType:ContentSourceType,location:String = "",uri:String = "")

/**
  * Represents the source of content of a session
  * @param contentSourceType The type of the content source
  * @param location The location of the content.  If contentSourceType is ContentSourceType.Location,
  *                 this means the location as in window.location, otherwise it is the content url.
  * @param referrer The referrer as appears in the document.referrer property
  */
case class ContentSourceMetadata(contentSourceType: ContentSourceType, location:String, referrer:String)

class ContentSourceCalculator extends Calculator {
  final val emptyUri = URI.create("")

  override def calculate(metadataContainer: MetadataContainer) : Unit = {
    // If IndexedSessionEvents is not stored yet, its registered calculator runs first.
    val indexedSessionEvents= metadataContainer.apply[IndexedSessionEvents]()
    val referrer = indexedSessionEvents.referrerUrl
    val contentSource = indexedSessionEvents.contentSource
    val normalizedLocation:Option[String] = None

    //important: if content source is uri, we use the location field over the uri field
    val metadata = normalizedLocation match {
      case Some(normLocation) =>
        URI.create( if(contentSource.uri == "") contentSource.location  else contentSource.uri)
        ContentSourceMetadata(ContentSourceType.Location,normLocation.toString,referrer)
      // A location that is not valid URI syntax, such as one with a space, is kept as recorded.
      case None => ContentSourceMetadata(contentSource.contentSourceType,Try(URI.create(contentSource.location).toString).getOrElse(contentSource.location),referrer)
    }

    val result = {
      // Either upload event marks the session as Stream, overriding the parsed source type.
      if (indexedSessionEvents.indexedSessionEvents.contains(SessionEventTypes.LocationUpload) ||
        indexedSessionEvents.indexedSessionEvents.contains(SessionEventTypes.UploadStream)) {
        metadata.copy(contentSourceType = ContentSourceType.Stream)
      } else {
        metadata
      }
    }

    // Stored under ContentSourceMetadata, matching calculatedType, so MetadataContainer.apply can
    // read it back after calling calculate.
    metadataContainer.put(result)
  }

  override val calculatedType: Class[_] = classOf[ContentSourceMetadata]
}

object ContentSourceType extends Enumeration {
  type ContentSourceType = Value
  val Location = Value(0)
  val URL = Value(1)
  val Stream = Value(2)
  val NoContentSource = Value(255)
}
