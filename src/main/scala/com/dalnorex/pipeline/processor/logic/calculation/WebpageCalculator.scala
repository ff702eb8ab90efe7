/*
 * Builds webpage metadata for a recorded session by taking the decoded HTML of the first
 * upload-stream event, inserting a base tag derived from the first location-upload event, hashing
 * the result and counting forms. calculate drives the flow and reads both event indexes from the
 * shared metadata container. parseHtml first tries a plain string insertion right after the
 * opening head tag and falls back to a jsoup edit of the parsed document when no head tag is
 * found. The finished WebpageMetadata is put back into the same container.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import java.net.URI
import java.nio.charset.Charset
import java.security.MessageDigest

import org.jsoup._
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.{IndexedSessionEvents, IndexedStreamEvents}
import com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure.TagCodeTypes
import com.dalnorex.pipeline.wrmodel.events.SessionEventTypes._
import com.dalnorex.pipeline.wrmodel.events.{DOMElementPositionSessionEventBase, JsonMessageSessionEvent, LocationUploadSessionEvent, UploadStreamSessionEvent}
import org.jsoup.nodes.Document

import scala.util.Try

class WebpageCalculator
  extends Calculator with LazyLogger {

  import org.json4s._
  import org.json4s.native.JsonMethods._

  private final val BASE_TAG_ATTRIBUTE_NAME: String = "href"
  /**
   * Filled with the location directory, so "a/b/" becomes <base href="a/b/">.
   */
  private final val BASE_HTML_TEMPLATE: String = s"""<base ${BASE_TAG_ATTRIBUTE_NAME}="%s">"""
  private final val HEAD_HTML: String = "<head></head>"
  private final val HEAD_TAG_NAME: String = "head"
  private final val HTML_TAG_NAME: String = "html"

  private final val TYPE_LOGICAL_FORM_DECLARATION: String = "LogicalFormDeclaration"
  private final val PROP_TYPE: String = "type"

  /**
   * Marks WebpageMetadata as the type this calculator adds to the container.
   */
  override val calculatedType: Class[_] = classOf[WebpageMetadata]

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    // Get all message indexes
    val indexedEvents = metadataContainer.apply[IndexedSessionEvents]
    val indexedStreams = metadataContainer.apply[IndexedStreamEvents]

    // Without an upload-stream event, the charset and HTML are both empty strings, and the hash is
    // then taken over empty input.
    val (charset, modifiedHtml) = indexedEvents.tryGetFirstSessionEvent[UploadStreamSessionEvent](UploadStream)
      .map(e => indexedStreams.recordingStreamsById(e.streamId))
      .map(stream => parseHtml(indexedEvents, stream.decodedContent))
      .getOrElse("", "")

    val (hash, hashBytes) = calculateHash(modifiedHtml)

    // The form count comes from the session events alone, so it is computed even when no HTML was
    // uploaded.
    val result = WebpageMetadata(modifiedHtml, charset, hash, hashBytes, getFormCount(indexedEvents))
    metadataContainer.put(result)
  }

  private def getFormCount(indexedEvents: IndexedSessionEvents):Int = {
    // Counts every form node in every element path, so a form that appears in the paths of several
    // events is counted once per path.
    val declaredFormsCount = indexedEvents.getEventsByType[DOMElementPositionSessionEventBase](DOMElementPosition)
      .view
      .flatMap(x=>x.domElementPath.pathNodes)
      .count(node => node.tagCode == TagCodeTypes.form)

    // Empty JSON texts are skipped before parsing, and a message with no type property yields a
    // value that never equals the declaration name.
    val logicalFormsCount = indexedEvents.getEventsByType[JsonMessageSessionEvent](JsonMessage)
      .view
      .map(x=>x.jsonText)
      .filter(_.length > 0)
      .map(j=> parse(j) \ PROP_TYPE)
      .count(typeValue => typeValue.values == TYPE_LOGICAL_FORM_DECLARATION)

    declaredFormsCount + logicalFormsCount
  }

  /**
    * Parses the html and returns its charset and the html with a base tag added.
    * @param indexedEvents The indexed events.
    * @param html The html to parse.
    */
  private def parseHtml(indexedEvents: IndexedSessionEvents, html: String): (String, String) = {

    // The document is parsed even when the fast path succeeds, because its detected charset is
    // always returned.
    val doc = Jsoup.parse(html)

    // A missing location event or an empty location makes this throw instead of returning
    // unmodified HTML.
    val modifiedHtml = indexedEvents.tryGetFirstSessionEvent[LocationUploadSessionEvent](LocationUpload)
      .map(e => e.location)
      .flatMap(parseLocationUploadRelativeUri)
      .map {uri => modifyHeadPartFast(html, uri) getOrElse modifyHeadPartSlow(doc, uri)}
      .getOrElse(throw new IllegalArgumentException("Failed to get location from Location Upload Session Event"))

    (doc.charset().name(), modifiedHtml)
  }

  def modifyHeadPartSlow(doc: Document, locationUploadRelativeUri: String):String = {
    val htmlNode = doc.select(HTML_TAG_NAME)
    if(htmlNode.isEmpty)
      throw new IllegalArgumentException("Failed to get html node from the the html in LocationUploadSessionEvent")
    val headNode = {
      val elements = htmlNode.select(HEAD_TAG_NAME)
      if(elements.isEmpty) // There is no head node - lets add one...
        htmlNode.prepend(HEAD_HTML)
      else
        elements
    }

    val baseHtmlContent = BASE_HTML_TEMPLATE.format(locationUploadRelativeUri)
    headNode.prepend(baseHtmlContent)
    doc.outputSettings(doc.outputSettings().prettyPrint(false)) // makes html() preserve linebreaks and spacing
    doc.toString
  }

  private def modifyHeadPartFast(html: String, locationUploadRelativeUri: String): Option[String] = {
    // The tag name must end there, so a "<header" element is not taken for the head.
    val indexOfHead = s"(?i)<$HEAD_TAG_NAME[\\s>]".r.findFirstMatchIn(html).map(_.start).getOrElse(-1)
    // In case there is no <head> in the html
    if (indexOfHead == -1)
      return None
    // The insertion point is just past the head tag's closing bracket, so for "<head>x" the result
    // is "<head><base href=...>x".
    val headTagEndIndex = html.indexOf('>', indexOfHead) + 1
    val baseHtmlContent = BASE_HTML_TEMPLATE.format(locationUploadRelativeUri)
    Option{html.substring(0, headTagEndIndex) + baseHtmlContent + html.substring(headTagEndIndex)}
  }

  private final val URI_DELIMITER:Char = '/'

  private def parseLocationUploadRelativeUri(location: String): Option[String] = {
    if(location.length == 0)
      return None

    // A location that is not valid URI syntax, such as one with a space, is kept as recorded.
    val locationRelativeUri = Try(new URI(location).toString).getOrElse(location)
    if(locationRelativeUri.contains(URI_DELIMITER))
      Some(locationRelativeUri.substring(0, locationRelativeUri.lastIndexOf(URI_DELIMITER) + 1))
    else
      Some(locationRelativeUri + URI_DELIMITER)
  }

  private def calculateHash(input: String): (String, Array[Byte]) = {
    val mDigest = MessageDigest.getInstance("SHA1")
    val sha1Bytes = mDigest.digest(input.getBytes(Charset.forName("UTF-8")))
    // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest gives a 40-character
    // string.
    val hex = sha1Bytes.map("%02x".format(_)).mkString

    (hex, sha1Bytes)
  }
}
