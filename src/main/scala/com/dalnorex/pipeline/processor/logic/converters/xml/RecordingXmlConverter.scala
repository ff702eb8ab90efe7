/*
 * Builds one XML recording document from a MetadataContainer. toXml takes each metadata piece from
 * the container by its type and derives header values from the initialization, load, fetch and
 * last session events and from the session's stored messages. It writes these values as attributes
 * of a single recording element. The body of that element is the XML that
 * SessionEventsXmlConverter produces for all indexed events. Values read from the initialization
 * event fall back to 0 or an empty string when that event is absent.
 */
package com.dalnorex.pipeline.processor.logic.converters.xml

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs
import com.dalnorex.pipeline.processor.ddr.DeviceData
import com.dalnorex.pipeline.processor.geoip.GeoIp.GeoIPLocation
import com.dalnorex.pipeline.processor.logic.calculation.gestures.GesturesMetadata
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.processor.logic.calculation.pageview.PageviewMetadata
import com.dalnorex.pipeline.processor.logic.calculation.{ContentSourceMetadata, MetadataContainer, TimeMetadata, WebpageMetadata}
import com.dalnorex.pipeline.processor.logic.dataobjects.{DocumentDimensions, RecordingOutputLegacy}
import com.dalnorex.pipeline.wrmodel.events.{FetchSessionEvent, SessionEventTypes}

object RecordingXmlConverter {

  /**
   * Attributes are written in a fixed order: always-present ones first, then ones that need the
   * initialization event, then device, pageview and timing ones. The string is built with the
   * builder extensions imported from XmlConverterImplicits.
   */
  def toXml(metadata:MetadataContainer): String = {
    import XmlConverterImplicits._

    val contentSourceMetadata: ContentSourceMetadata = metadata.apply[ContentSourceMetadata]
    val dimensionsMetadata: DocumentDimensions = metadata.apply[DocumentDimensions]
    val webPageMetadata: WebpageMetadata = metadata.apply[WebpageMetadata]
    val pageViewMetadata: PageviewMetadata = metadata.apply[PageviewMetadata]
    val gesturesMetadata: GesturesMetadata = metadata.apply[GesturesMetadata]

    val indexedEvents: IndexedSessionEvents = metadata.apply[IndexedSessionEvents]
    val initSessionEvent = indexedEvents.initializationSessionEvent

    val timeMetadata = metadata.apply[TimeMetadata]

    val sessionDetails: SessionsRepositoryDefs.SessionDetails = metadata.apply[SessionsRepositoryDefs.SessionDetails]

    val geoIPLocation: GeoIPLocation = metadata.apply[GeoIPLocation]

    // Maps the content source type id to its attribute text. Any id other than 0, 1 or 2 yields an
    // empty value rather than failing.
    val contentSource=contentSourceMetadata.contentSourceType.id match {
      case 0 => "location"
      case 1 => "url"
      case 2 => "stream"
      case _ => ""
    }

    // Only the first Fetch event is consulted, and its fetchFrom value is escaped before use.
    // Without a Fetch event the attribute is an empty string.
    val fetchFrom=indexedEvents.tryGetFirstSessionEvent[FetchSessionEvent](SessionEventTypes.Fetch).map(_.fetchFrom.securityEscape).getOrElse("")
    val location=contentSourceMetadata.location.securityEscape

    val initializationEventTime = initSessionEvent.map(_.eventTime).getOrElse(0)
    val navigator=initSessionEvent.map(_.navigator).getOrElse("")
    val platform=initSessionEvent.map(_.platform).getOrElse("")
    val browserWindowLeft = initSessionEvent.map(_.browserWindow.left).getOrElse(0)
    val browserWindowTop = initSessionEvent.map(_.browserWindow.top).getOrElse(0)

    val screenDepth = initSessionEvent.map(_.screenDepth).getOrElse(0)
    val initializationTime = initSessionEvent.map(_.initializationTime).getOrElse(0)
    // Rounds the client time zone to one decimal place with HALF_UP, then toInt drops the fraction
    // toward zero. For example, 5.75 becomes 5.8 and then 5, and -3.5 stays -3.5 and then becomes
    // -3.
    val timeZone = initSessionEvent.map(i => BigDecimal(i.clientTimeZone).setScale(1, BigDecimal.RoundingMode.HALF_UP).toInt).getOrElse(0)
    // The load event's browser size wins. The initialization event's size is used only when no
    // load event exists, and 0 is used when neither exists. The height on the next line follows
    // the same order.
    val browserWidth = indexedEvents.loadSessionEvent.map(_.browser.width).getOrElse(initSessionEvent.map(_.browser.width).getOrElse(0))
    val browserHeight = indexedEvents.loadSessionEvent.map(_.browser.height).getOrElse(initSessionEvent.map(_.browser.height).getOrElse(0))
    val eventMask = initSessionEvent.map(_.eventMask).getOrElse(0)
    val cookieFlag = initSessionEvent.map(_.cookieFlag.securityEscape).getOrElse("")
    val languageCode = initSessionEvent.map(_.language).map(RecordingOutputLegacy.normalizeLocaleTag).getOrElse("")
    val uid2 = initSessionEvent.map(_.uId2).getOrElse(0)

    // Takes the protocol version of the first message in list order, or 0 when the session has no
    // messages.
    val protocolVersion = sessionDetails.messages.map(_.protocolVersion).headOption.getOrElse(0)
    // The recording length is the event time of the last session event, so an empty event list
    // gives 0.
    val recordingLength = indexedEvents.lastSessionEvent.map(_.eventTime).getOrElse(0)

    // Calculate missing rows
    val isUnloadAndStopEventsMissing = indexedEvents.tryGetFirstSessionEvent(SessionEventTypes.Unload).isEmpty &&
      indexedEvents.tryGetFirstSessionEvent(SessionEventTypes.Stop).isEmpty

    // Estimates lost messages by comparing the highest message id with the count of messages. With
    // ids 0, 1, 2 and 5, the result is |5 - 3| = 2. With contiguous ids starting at 0, the result
    // is 0. abs keeps the value non-negative, so duplicate ids 0, 0, 0 also give |0 - 2| = 2.
    val missingDataRowsEstimated = sessionDetails.messages match {
      case Nil => 0
      case messages => {
        val lastMessageId = messages.maxBy(_.messageId).messageId
        math.abs(lastMessageId - (messages.size - 1))
      }
    }
    // One extra error is counted when the session has neither an Unload nor a Stop event. For
    // example, 2 estimated missing rows and no Unload or Stop event give 3.
    val errorCount = if(isUnloadAndStopEventsMissing) missingDataRowsEstimated + 1 else missingDataRowsEstimated

    val messageCount = sessionDetails.messages.length
    // messagesSize is the sum of all message body lengths, which is 0 for an empty message list.
    val totalDataLength = sessionDetails.messages.map(_.body.length).sum

    // The events XML is built before the header and is inserted only after the start tag is closed
    // at the end.
    val eventsContent = com.dalnorex.pipeline.processor.logic.converters.xml.SessionEventsXmlConverter.apply(indexedEvents.allEvents)
    val stringBuilder = new StringBuilder()

    // The recording start tag is opened here but deliberately left without its closing '>', so
    // that all following attribute appends land inside it.
    stringBuilder.append(s"""<?xml version="1.0" encoding="utf-8"?><recording xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" """)
    // The ip attribute is always written empty. For sw and sh, the max of two Options picks the
    // larger of the document and client sizes from the load event. When there is no load event,
    // both Options are None and None is passed on.
    stringBuilder
      .append("""ip="" """)
      .appendXmlAttribute("userAgent" , sessionDetails.metadata.userAgent)
      .appendXmlAttribute("contentSource" , contentSource)
      .appendXmlAttribute("fetchFrom" , fetchFrom)
      .appendXmlAttribute("location" , location)
      .appendXmlAttribute("t" , initializationEventTime)
      .appendXmlAttribute("navigator" , navigator)
      .appendXmlAttribute("platform" , platform)
      .appendXmlAttribute("scrw" , dimensionsMetadata.document.width)
      .appendXmlAttribute("scrh" , dimensionsMetadata.document.height)
      .appendXmlAttribute("scrx" , browserWindowLeft)
      .appendXmlAttribute("scry" , browserWindowTop)
      .appendXmlAttribute("scrDepth" , screenDepth)
      .appendXmlAttribute("itime" , initializationTime)
      .appendXmlAttribute("timeZone" , timeZone)
      .appendXmlAttribute("w" , browserWidth)
      .appendXmlAttribute("h" , browserHeight)
      .appendXmlAttribute("cw" , dimensionsMetadata.pageView.initialSize.width)
      .appendXmlAttribute("ch" , dimensionsMetadata.pageView.initialSize.height)
      .appendXmlAttribute("eventMask" , eventMask)
      .appendXmlAttribute("cookieFlag" , cookieFlag)
      .appendXmlAttribute("languageCode" , languageCode)
      .appendXmlAttribute("uid" , sessionDetails.metadata.userId)
      .appendXmlAttribute("uid2" , uid2)

      .appendXmlAttribute("referrer" , contentSourceMetadata.referrer.securityEscape)
      .appendXmlAttribute("country" , geoIPLocation.country)
      .appendXmlAttribute("countryCode" , geoIPLocation.countryCode)
      .appendXmlAttribute("webPageHash" , webPageMetadata.hash)
      .appendXmlAttribute("version" , protocolVersion)
      .appendXmlAttribute("length" , recordingLength)
      .appendXmlAttribute("activeTime" , indexedEvents.engagedTime)
      .appendXmlAttribute("rtime" , timeMetadata.recordingDate)
      .appendXmlAttribute("errorCount" , errorCount)
      .appendXmlAttribute("messagesCount" , messageCount)
      .appendXmlAttribute("messagesSize" , totalDataLength)
      .appendXmlAttribute("pid" , sessionDetails.metadata.projectId)
      .appendXmlAttribute("sid" , sessionDetails.metadata.sessionId)
      .appendXmlAttribute("tapCount" , gesturesMetadata.tapCount)
      .appendXmlAttributeSecured("originalLocation" , contentSourceMetadata.location)
      .appendAttributeIfNotDefault("sw" , Seq(indexedEvents.loadSessionEvent.map(_.document.width),indexedEvents.loadSessionEvent.map(_.client.width)).max)
      .appendAttributeIfNotDefault("sh" , Seq(indexedEvents.loadSessionEvent.map(_.document.height),indexedEvents.loadSessionEvent.map(_.client.height)).max)
      .appendAttributeIfNotDefault("pageContentSize" , webPageMetadata.htmlContent.length)

    // This block runs only when an initialization event exists; otherwise none of these attributes
    // appear. map is used only for its side effect on the builder, and its result is discarded.
    // Within it, orientation is written unconditionally.
    initSessionEvent.map(initEvent => stringBuilder
      .appendAttributeIfNotDefault("recorderVersionMajor" , initEvent.recordingVersionMajor)
      .appendAttributeIfNotDefault("recorderVersionMinor" , initEvent.recordingVersionMinor)
      .appendAttributeIfNotDefault("historyLength" , initEvent.historyLength)
      .appendAttributeIfNotDefault("isClassifiedInThisSession" , initEvent.isClassifiedInThisSession)
      .appendAttributeIfNotDefault("lh" , initEvent.orientedLayout.layoutViewportHeight)
      .appendAttributeIfNotDefault("lw" , initEvent.orientedLayout.layoutViewportWidth)
      .appendXmlAttribute("orientation" , initEvent.orientedLayout.orientation.toString)
      .appendAttributeIfNotDefault("isRecorderMobile" , initEvent.isMobile))

    // DeviceData is looked up from the container again for each attribute. devicePixelRatio is cut
    // to an integer, so 2.625 becomes 2, and it is passed as None when there is no initialization
    // event.
    stringBuilder.appendAttributeIfNotDefault("exposure" , pageViewMetadata.exposurePercentage)
      .appendAttributeIfNotDefault("deviceType" , metadata.apply[DeviceData].deviceType.id)
      .appendXmlAttributeSecured("device" , metadata.apply[DeviceData].marketingName)
      .appendXmlAttributeSecured("operatingSystem" , metadata.apply[DeviceData].os)
      .appendAttributeIfNotDefault("physicalDisplayHeight" , metadata.apply[DeviceData].displayHeight)
      .appendAttributeIfNotDefault("physicalDisplayWidth" , metadata.apply[DeviceData].displayWidth)
      .appendAttributeIfNotDefault("devicePixelRatio",  initSessionEvent.map(_.devicePixelRatio.toInt))
      .appendAttributeIfNotDefault("globalPageviewCounter" , pageViewMetadata.pageviewCounters.global)
      .appendAttributeIfNotDefault("attemptedPageviewCounter" , pageViewMetadata.pageviewCounters.attempted)
      .appendAttributeIfNotDefault("checkedPageviewCounter" , pageViewMetadata.pageviewCounters.checked)
      .appendAttributeIfNotDefault("recordedPageviewCounter" , pageViewMetadata.pageviewCounters.recorded)
      .appendAttributeIfNotDefault("clicksOnLinkLikeElements" , pageViewMetadata.clicksOnClickableElements)
      .appendAttributeIfNotDefault("clicksOnNonLinkLikeElements" , pageViewMetadata.clicksOnNonClickableElements)
      .appendXmlAttribute("clicksBelowFold" , pageViewMetadata.clicksBelowFold.toString)
      .appendAttributeIfNotDefault("timeToFirstClick" , timeMetadata.timeOfFirstClick)

    // Closes the start tag, appends the events XML as the element body, and closes the recording
    // element.
    stringBuilder.append(s""">$eventsContent</recording>""")
    stringBuilder.toString
  }
}
