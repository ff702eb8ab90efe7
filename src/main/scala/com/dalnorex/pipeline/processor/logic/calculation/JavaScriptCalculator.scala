/*
 * Builds per-session JavaScript metadata from the indexed session events in a metadata container
 * and stores the result back into it. Each error event is classified as DalnoRex-owned when its
 * URL matches a configured regex. Tag events are counted by lowercased content. The compiled regex
 * lives in a mutable field that is refreshed before every classification.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.wrmodel.events.{ ErrorSessionEvent, SessionEventTypes, TagSessionEvent }
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import scala.util.matching.Regex

case class JavaScriptErrorDetails(jsErrorMessage: String, jsErrorUrl: String, line: Int, isDalnoRexJsError: Boolean)
case class JavaScriptMetadata(dalnoRexErrorCount: Int, nonDalnoRexErrorCount: Int, errorDetails: Array[JavaScriptErrorDetails], tagsCountByContent: Map[String, Int])

class JavaScriptCalculator(configuration: Configuration) extends Calculator {
  final val JAVASCRIPT_ERROR_TAG = "jserror"
  override val calculatedType: Class[_] = classOf[JavaScriptMetadata]

  /**
   * Stays None until the first error is classified, so updateRegexCacheIfNeeded must run before
   * any .get on it.
   */
  private var regexCache: Option[Regex] = None

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val sessionEvents = metadataContainer.apply[IndexedSessionEvents]()
    var dalnoRexErrorCount: Int = 0

    val scriptErrors =
      sessionEvents.getEventsByType[ErrorSessionEvent](SessionEventTypes.Error).map(e => {
        val jsError = toJavaScriptErrorDetails(e)
        // The counter is read only after toArray has forced this map.
        if (jsError.isDalnoRexJsError) dalnoRexErrorCount += 1
        jsError
      }).toArray

    val tagsCount = sessionEvents.getEventsByType[TagSessionEvent](SessionEventTypes.Tag)
      .view //Using 'view' so there won't be a copy of the collection after the 'map'
      .map(sessionEvent => sessionEvent.content)
      .groupBy(tag => tag.toLowerCase())
      .mapValues(tags => tags.size)

    val tagsCountByContent =
      if (dalnoRexErrorCount == 0) {
        tagsCount
      } else {
        // A tag whose lowercased content is "jserror" gets overwritten here by the DalnoRex error
        // count rather than added to it.
        tagsCount + (JAVASCRIPT_ERROR_TAG -> dalnoRexErrorCount)
      }

    // The non-DalnoRex count is derived: five errors with two matches give 2 and 3.
    val result = JavaScriptMetadata(dalnoRexErrorCount, scriptErrors.length - dalnoRexErrorCount, scriptErrors, tagsCountByContent)
    metadataContainer.put(result)
  }

  def toJavaScriptErrorDetails(errorSessionEvent: ErrorSessionEvent): JavaScriptErrorDetails = {
    updateRegexCacheIfNeeded()

    // Unanchored search, so a match anywhere in the URL counts.
    val isDalnoRexError = regexCache.get.findFirstMatchIn(errorSessionEvent.url).nonEmpty

    JavaScriptErrorDetails(
      jsErrorMessage = errorSessionEvent.message,
      jsErrorUrl = errorSessionEvent.url,
      line = errorSessionEvent.lineNumber.toInt,
      isDalnoRexJsError = isDalnoRexError)
  }

  def updateRegexCacheIfNeeded(): Unit = {
    val pattern = configuration("Processor", "DalnoRexUrlRegex")

    // Recompile only when the configured pattern changed
    if (regexCache.forall(r => r.regex != pattern)) {
      regexCache = Some(pattern.r)
    }
  }
}
