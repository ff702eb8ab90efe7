/*
 * Declares, as abstract vals, everything a processed recording exposes: identifiers, page and
 * window sizes, load and interaction timings, event counts, JavaScript errors, location, device
 * and campaign attributes, counters and date stamps. Every implementer must supply each value.
 * Option marks values that may be absent, and dates appear both as Long numbers and as
 * preformatted strings.
 */
package com.dalnorex.pipeline.processor.logic.dataobjects

import com.dalnorex.pipeline.processor.logic.calculation.JavaScriptErrorDetails

trait RecordingOutput {

  val SID: Long
  val length: Long
  val originalSID: Long
  val PID: Int
  val UID: Long
  /**
   * Arrays compare by reference, so two outputs with equal error contents are not equal under ==;
   * the same holds for tags and webpageHash.
   */
  val JsErrors: Array[JavaScriptErrorDetails]
  val countNonDalnoRexJsErrors: Int
  val countJSError: Int
  /**
   * None and Some(0) are distinct states here, so an absent check must not be read as a zero one.
   */
  val bodyCheck: Option[Long]
  val htmlCheck: Option[Long]
  val HTMLSize: Int
  val messageCount: Int
  val messagesSize: Int
  val content: String
  val recordingDate: Long
  val recordingDateJs: Long
  val recordingEndDate: Long
  val contentSize: Int
  val contentSourceID: Int
  val htmlCharset: String
  val location: String
  val clientWidthInitial: Int
  val clientHeightInitial: Int
  val clientWidthFinal: Int
  val clientHeightFinal: Int
  val domain: String
  val sizeWndIniW: Int
  val sizeWndIniH: Int
  val sizeWndEndW: Int
  val sizeWndEndH: Int
  val sizeScrollW: Int
  val sizeScrollH: Int
  val timeDOMLoad: Long
  val timeLoad: Long
  val timeUnload: Long
  val timeExitPause: Long
  val timeInit: Long
  val timeStart: Long
  val timeToFirstClick: Long
  val zoomCount: Int
  val isTouch: Boolean
  val countMouseDown: Int
  val countMouseMove: Int
  val countScrollX: Int
  val countScrollY: Int
  val userAgent: String
  val navigator: String
  val country: String
  val region: String
  val city: String
  val operatingSystem: String
  val device: String
  val deviceTypeID: Int
  val tapCount: Int
  val exposure: Int
  val maxScrollPercent: Int
  val submitCount: Int
  val formCount: Int
  val clicksBelowFold: Int
  val clicksOnLinkLikeElements: Int
  val clicksOnNonLinkLikeElements: Int
  val tags: Array[String]
  val description: String
  val webpageHash: Array[Byte]
  val term: String
  val campaign: String
  val medium: String
  val referrer: String
  val countryCode: String
  val regionCode: String
  val languageCode: String
  val timeZone: Int
  val populationType: Option[Int]
  val platform: String
  val recorderIsMobile: Boolean
  val physicalDisplayWidth: Option[Int]
  val physicalDisplayHeight: Option[Int]
  val version: Option[Int]
  val versionMinor: Option[Int]
  val previousSubmitIndication: Option[Boolean]
  val WRCheckedCounter: Long
  val WRRecordedCounter: Long
  val WRAttemptedCounter: Long
  val WRGlobalCounter: Long
  /**
   * These four date fields are plain strings with no format enforced by this trait, unlike the
   * Long date fields above.
   */
  val processingDateTimeUtc: String
  val processingDateTimeZone: String
  val clientRecordingDateTimeUtc: String
  val clientRecordingDateTimeZone: String
  val clientDate: Long
  val subscriberId: Int

}
