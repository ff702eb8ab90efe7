/*
 * Builds one flat record of a recorded session by reading typed results (device, gestures,
 * traffic, dimensions, scroll, geo, indexed events, pageview, timing and others) out of a
 * MetadataContainer, each fetched by type with `metadata[T]`. Every field is a strict val filled
 * in once, in order, during construction, so each looked-up metadata type must already be in the
 * container when the class is built. The companion turns any RecordingOutput into JSON: it writes
 * the fields with capitalised names, removes the closing brace and appends a fixed set of constant
 * fields. The companion also supplies locale-tag normalisation, a comma-joined description of data
 * problems and a helper that turns empty strings into null.
 */
package com.dalnorex.pipeline.processor.logic.dataobjects

import java.text.DateFormat._
import java.net.URL

import org.json4s._
import org.json4s.native.Serialization

import scala.collection.mutable
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs
import com.dalnorex.pipeline.common.dal.usertracking.TrackingState
import com.dalnorex.pipeline.processor.ddr.DeviceData
import com.dalnorex.pipeline.processor.geoip.GeoIp
import com.dalnorex.pipeline.processor.logic.calculation.traffic.TrafficSourceCalculator.TrafficSourceMetadata
import com.dalnorex.pipeline.processor.logic.calculation.gestures.GesturesMetadata
import com.dalnorex.pipeline.processor.logic.calculation.pageview.PageviewMetadata
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.{IndexedSessionEvents, IndexedStreamEvents}
import com.dalnorex.pipeline.processor.logic.calculation.{MetadataContainer, _}
import com.dalnorex.pipeline.wrmodel.events._

import scala.collection.mutable.ListBuffer

/**
 * This class aggregates the various recording and session attributes.
 * @param metadata The session metadata container.
 */
class RecordingOutputLegacy(metadata: MetadataContainer) extends RecordingOutput {

	import RecordingOutputLegacy.{StringExt, getRecordingDescription}

	/**
	 * One DeviceData lookup serves the five device fields below, so the container is queried for
	 * it only once.
	 */
	private val deviceData = metadata[DeviceData]

	override val deviceTypeID: Int = deviceData.deviceType.id

	override val device: String = deviceData.marketingName

	override val operatingSystem: String = deviceData.os

	override val physicalDisplayHeight: Option[Int] =
		// A stored size of 0 becomes None rather than Some(0), so a height of 0 is reported as
		// unknown, not as a zero-pixel display.
		if (deviceData.displayHeight != 0)
			Some(deviceData.displayHeight)
		else
			None

	override val physicalDisplayWidth: Option[Int] =
		if (deviceData.displayWidth != 0)
			Some(deviceData.displayWidth)
		else
			None

	private val gestures: GesturesMetadata = metadata[GesturesMetadata]

	override val recorderIsMobile: Boolean = gestures.isMobileRecording
	/**
	 * Touch is inferred from taps alone: a tapCount of 3 gives true, a tapCount of 0 gives false
	 * whatever the zoom count.
	 */
	override val isTouch: Boolean = gestures.tapCount > 0

	override val tapCount: Int = gestures.tapCount
	override val zoomCount: Int = gestures.zoomCount

	private val traffic: TrafficSourceMetadata = metadata[TrafficSourceMetadata]

	/**
	 * Empty traffic strings become null through StringExt, so an empty campaign is written to JSON
	 * as null rather than as "".
	 */
	override val campaign: String = traffic.campaign.orNullIfEmpty
	override val content: String = traffic.content.orNullIfEmpty
	override val medium: String = traffic.medium.orNullIfEmpty
	override val term: String = traffic.term.orNullIfEmpty

	private val dimensions: DocumentDimensions = metadata[DocumentDimensions]

	override val clientHeightFinal: Int = dimensions.pageView.finalSize.height
	override val clientHeightInitial: Int = dimensions.pageView.initialSize.height

	override val clientWidthFinal: Int = dimensions.pageView.finalSize.width
	override val clientWidthInitial: Int = dimensions.pageView.initialSize.width

	override val sizeWndEndH: Int = dimensions.browserWindow.finalSize.height
	override val sizeWndIniH: Int = dimensions.browserWindow.initialSize.height

	override val sizeWndEndW: Int = dimensions.browserWindow.finalSize.width
	override val sizeWndIniW: Int = dimensions.browserWindow.initialSize.width

	val layoutViewportWidth: Int = dimensions.layoutViewportWidth

	//If the width approximation is needed, it can be calculated as 'Math.max(sizeScrW, layoutViewportWidth)'.
	val sizeScrW: Int = dimensions.document.width

	val sizeScrH: Int = dimensions.document.height

	private val scroll: ScrollMetadata = metadata[ScrollMetadata]

	override val countScrollX: Int = scroll.scrollHorizontalCount
	override val countScrollY: Int = scroll.scrollVerticalCount

	override val maxScrollPercent: Int = scroll.maxScrollPercentage
	override val sizeScrollH: Int = scroll.scrollHeightSizeInPixels
	override val sizeScrollW: Int = scroll.scrollWidthSizeInPixels

	private val submit: SubmitMetadata = metadata[SubmitMetadata]

	/**
	 * Only a true indication is kept: false becomes None, so this field is never Some(false).
	 */
	override val previousSubmitIndication: Option[Boolean] =  if(submit.previousSubmitIndication) Some(true) else None
	override val submitCount: Int = submit.submitSessionEventCount

	private val geoLocation: GeoIp.GeoIPLocation = metadata[GeoIp.GeoIPLocation]

	override val countryCode: String = geoLocation.countryCode

	override val city: String = geoLocation.city
	override val country: String = geoLocation.country

	override val region: String = geoLocation.region
	override val regionCode: String = geoLocation.regionCode

	private val indexedSessions = metadata[IndexedSessionEvents]

	/**
	 * Only the first recorded domain is used, and having none gives null. The java.net.URL
	 * constructor throws MalformedURLException for a malformed string, which fails construction of
	 * the whole object.
	 */
	override val domain: String = indexedSessions.domains.headOption.map(domainUri => {
		val url = new URL(domainUri)
		val port = url.getPort
		/*
		Include port in the domain only if:
		1) the port exists
		2) it isn't the default port
		*/
		val isDefaultPort: Boolean =
			if (port == -1)
				true
			else
				port == url.getDefaultPort

		// The port is left out when the URI has none (getPort gives -1) or when it matches the
		// scheme's default, so an http URI on port 80 yields just the host. An http URI on port
		// 8080 yields "host:8080".
		if (isDefaultPort)
			url.getHost
		else
			url.getHost + ":" + url.getPort
	}).orNull

	/**
	 * Without an initialization event the language is "". Otherwise the tag is mapped to the JVM's
	 * own casing, e.g. "EN-US" becomes "en-US" if that locale is available.
	 */
	override val languageCode: String =
		indexedSessions.initializationSessionEvent
		.map(_.language)
		.map(RecordingOutputLegacy.normalizeLocaleTag).getOrElse("")

	override val navigator: String =
		indexedSessions.initializationSessionEvent.map(_.navigator).getOrElse("")

	override val platform: String =	indexedSessions.platform

	override val bodyCheck: Option[Long] =
		indexedSessions.tryGetFirstSessionEvent[BodyChecksumSessionEvent](SessionEventTypes.BodyChecksum).map(_.checksum)

	override val htmlCheck: Option[Long] =
		indexedSessions.tryGetFirstSessionEvent[HtmlChecksumSessionEvent](SessionEventTypes.HtmlChecksum).map(_.checksum)

	override val version: Option[Int] =
		indexedSessions.initializationSessionEvent.map(_.recordingVersionMajor)

	override val versionMinor: Option[Int] =
		indexedSessions.initializationSessionEvent.map(_.recordingVersionMinor)

	private val pageview: PageviewMetadata = metadata[PageviewMetadata]

	override val clicksBelowFold: Int = pageview.clicksBelowFold

	override val clicksOnLinkLikeElements: Int = pageview.clicksOnClickableElements
	override val clicksOnNonLinkLikeElements: Int = pageview.clicksOnNonClickableElements

	override val exposure: Int = pageview.exposurePercentage

	override val WRAttemptedCounter: Long = pageview.pageviewCounters.attempted
	override val WRCheckedCounter: Long = pageview.pageviewCounters.checked
	override val WRGlobalCounter: Long = pageview.pageviewCounters.global
	override val WRRecordedCounter: Long = pageview.pageviewCounters.recorded

	private val sessionDetails: SessionsRepositoryDefs.SessionDetails = metadata[SessionsRepositoryDefs.SessionDetails]

	/**
	 * messageCount counts messages, while messagesSize below is the summed data length in bytes;
	 * the two can differ widely.
	 */
	override val messageCount: Int = sessionDetails.messages.length

	/*
	Actual messages length in bytes.
	*/
	override val messagesSize: Int = indexedSessions.totalDataLength

	override val originalSID: Long = sessionDetails.metadata.sessionId
	/**
	 * SID and originalSID are both taken from the same sessionId.
	 */
	override val SID: Long = sessionDetails.metadata.sessionId

	override val PID: Int = sessionDetails.metadata.projectId
	override val UID: Long = sessionDetails.metadata.userId

	override val subscriberId: Int = sessionDetails.metadata.subscriberId

	override val userAgent: String = sessionDetails.metadata.userAgent

	override val populationType: Option[Int] = {
		val trackingState = metadata[TrackingState.Value]

		// An event-triggered tracking state gives Some(1), and every other state gives None.
		if (trackingState == TrackingState.EventTriggeredRecording)
			Some(1)
		else
			None
	}

	private val javaScriptErrors: JavaScriptMetadata = metadata[JavaScriptMetadata]

	override val countJSError: Int = javaScriptErrors.errorDetails.length
	override val countNonDalnoRexJsErrors: Int = javaScriptErrors.nonDalnoRexErrorCount
	override val JsErrors: Array[JavaScriptErrorDetails] = javaScriptErrors.errorDetails

	override val tags: Array[String] = Array()

	private val contentSource: ContentSourceMetadata = metadata[ContentSourceMetadata]
	override val referrer: String = contentSource.referrer
	override val contentSourceID: Int = contentSource.contentSourceType.id

	override val location: String = contentSource.location

	private val webpage: WebpageMetadata = metadata[WebpageMetadata]

	override val formCount: Int = webpage.formCount
	/**
	 * contentSize and HTMLSize hold the same value, the character count of the HTML content.
	 */
	override val contentSize: Int = webpage.htmlContent.length
	override val HTMLSize: Int = webpage.htmlContent.length

	override val htmlCharset: String = webpage.charset.toLowerCase

	override val webpageHash: Array[Byte] = webpage.hashByteArray

	private val mouse: MouseMetadata = metadata[MouseMetadata]
	/**
	 * The mouse-down count is capped at Short.MaxValue, so 40000 downs are reported as 32767; the
	 * move count is not capped.
	 */
	override val countMouseDown: Int = Math.min(mouse.downCount, Short.MaxValue.toInt)
	override val countMouseMove: Int = mouse.moveCount

	private val time: TimeMetadata = metadata[TimeMetadata]

	override val clientDate: Long =
		// A client time of 0 is treated as missing and reported as -1.
		if (time.clientRecordingDateTimeInMilliseconds == 0L)
			-1L //custom NULL value
		else
			time.clientRecordingDateTimeInMilliseconds

	override val length: Long = time.recordingTimeLength
	override val processingDateTimeUtc: String = time.processingDateTimeUtc
	override val processingDateTimeZone: String = time.processingDateTimeZone
	override val clientRecordingDateTimeUtc: String = time.clientRecordingDateTimeUtc
	override val clientRecordingDateTimeZone: String = time.clientRecordingDateTimeZone

	override val recordingDate: Long = time.recordingDate

	//time since Unix epoch
	override val recordingDateJs: Long = time.recordingStartingTimeInUnixFormat

	/**
	 * recordingEndDate reads recordingDateJs, so it must stay below that val: vals run in
	 * declaration order, and one read before its own initialisation would see 0. A start of 0
	 * stays 0 instead of becoming just the duration.
	 */
	override val recordingEndDate: Long =
		if (recordingDateJs == 0L)
			0L
		else
			recordingDateJs + time.recordingTimeLength

	override val timeDOMLoad: Long = time.timeOfDOMLoadInMilliseconds

	override val timeExitPause: Long = time.timeOfStartSessionTerminationInMilliseconds

	override val timeInit: Long = time.timeOfInitializeInMilliseconds

	override val timeLoad: Long = time.timeOfLoadInMilliseconds

	override val timeStart: Long = time.timeOfStartInMilliseconds

	override val timeToFirstClick: Long = time.timeOfFirstClick

	override val timeUnload: Long = time.timeOfUnloadInMilliseconds

	override val timeZone: Int = time.clientTimeZone

	/**
	 * The description is computed last and reads the container again through the companion, not
	 * the fields above.
	 */
	override val description: String = getRecordingDescription(metadata)
}

final object RecordingOutputLegacy {

	final val UNCALCULATED_INTEGER = -1

	private final val constantJsonFields = ""","TimeWebPageFetch":0,"CityID":null,"LocationID":-1,"DeviceID":null,"DomainID":null,"FetchUrl":"","FullRecordingData":[],"HttpCharset":"","IP":null,"LocationId":-1,"ReferrerID":-1,"TrafficCampaignID":-1,"TrafficContentID":-1,"TrafficMediumID":-1,"TrafficSourceID":-1,"TrafficTermID":-1,"UserAgentID":-1}"""

	/**
	 * Adds a field serializer for RecordingOutput that upper-cases the first letter of every field
	 * name, so "tapCount" is written as "TapCount" and "device" as "Device".
	 */
	private implicit val formats: Formats = {
		DefaultFormats +
			new FieldSerializer[RecordingOutput]({
				case (name, x) => Some((name.head.toUpper + name.substring(1), x))
			})
	}

	implicit final class RecordingOutputLegacyJson(val r : RecordingOutput) extends AnyVal {
		/**
		 * Serialization.write ends the object with "}". That brace is removed and the constant
		 * text, which starts with "," and ends with "}", is appended, so the fixed fields land
		 * inside the same JSON object.
		 */
		final def toJson: String = {
			val sb = new mutable.StringBuilder(Serialization.write(r))
			sb.deleteCharAt(sb.length - 1)
			sb.append(constantJsonFields)
			sb.toString
		}
	}
	
	/**
	 * Maps each available locale tag in lower case to its original casing. Tags that differ only
	 * in case collapse into a single key.
	 */
	private final val normalizedLocales = {
		getAvailableLocales.view.map(_.toLanguageTag).map(tag => tag.toLowerCase -> tag).toMap
	}

	def normalizeLocaleTag(tag: String): String = {
		// Lookup ignores case. A tag with no matching available locale is returned unchanged,
		// including its original casing.
		normalizedLocales.getOrElse(tag.toLowerCase, tag)
	}

	/**
	 * Each detected problem adds one phrase, and the phrases are joined with commas. A session
	 * with no load event and zero exposure gives "No load,Exposure could not be calculated", and a
	 * session with no problems gives "".
	 */
	def getRecordingDescription(metadataContainer: MetadataContainer): String = {
		val descriptions = ListBuffer[String]()
		val indexedEvents = metadataContainer[IndexedSessionEvents]

		if (indexedEvents.loadSessionEvent.isEmpty) {
			descriptions += "No load"
		}

		// The end counts as corrupt only when the session has neither an Unload event nor a Stop
		// event; either one alone is enough.
		if (indexedEvents.tryGetFirstSessionEvent(SessionEventTypes.Unload).isEmpty &&
			indexedEvents.tryGetFirstSessionEvent(SessionEventTypes.Stop).isEmpty) {
			descriptions += "Corrupt end"
		}

		if (metadataContainer[PageviewMetadata].exposurePercentage == 0) {
			descriptions += "Exposure could not be calculated"
		}

		val streamDeclarationEvents =
			indexedEvents.getEventsByType[StreamDeclarationSessionEvent](SessionEventTypes.StreamDeclaration)

		val streamById = metadataContainer[IndexedStreamEvents].recordingStreamsById

		// Missing data is reported only when stream declarations exist but the recorded streams or
		// the HTML content are empty.
		if (streamDeclarationEvents.nonEmpty && (streamById.isEmpty || metadataContainer[WebpageMetadata].htmlContent.isEmpty)) {
			descriptions += "Missing data (might affect playback)"
		}

		descriptions.mkString(",")
	}

	// Empty strings are written out as null.
	implicit final class StringExt(val s: String) extends AnyVal {
		/**
		 * Only the empty string is replaced. Any non-empty value, including one of just spaces, is
		 * returned as it is.
		 */
		def orNullIfEmpty: String = if (s.isEmpty) null else s
	}
}
