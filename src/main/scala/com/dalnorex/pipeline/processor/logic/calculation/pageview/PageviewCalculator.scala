/*
 * Builds per-pageview metadata. It reads the indexed session events and document dimensions from a
 * MetadataContainer, gets the exposure percentage and the clickable and non-clickable click counts
 * from ExposureEstimator, and counts clicks below the initial fold. It takes the pageview counters
 * from the initialization event, and writes one PageviewMetadata back into the container.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview

import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure.ExposureEstimator
import com.dalnorex.pipeline.processor.logic.calculation.{Calculator, MetadataContainer}
import com.dalnorex.pipeline.processor.logic.dataobjects.DocumentDimensions
import com.dalnorex.pipeline.wrmodel.events._

case class PageviewMetadata(clicksBelowFold: Int, clicksOnClickableElements: Int, clicksOnNonClickableElements: Int, exposurePercentage: Int, pageviewCounters: PageViewCounters)

class PageviewCalculator extends Calculator {

  final val emptyPageViewCounters = PageViewCounters(0, 0, 0, 0)
  override val calculatedType: Class[_] = classOf[PageviewMetadata]

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val indexedEvents: IndexedSessionEvents = metadataContainer[IndexedSessionEvents]
    val (exposurePercentage, clicksOnClickableElements, clicksOnNonClickableElements) = ExposureEstimator.getExposurePercent(metadataContainer, indexedEvents)
    val clicksBelowFold = calculateClicksBelowFold(metadataContainer[DocumentDimensions].browserWindow.initialSize.height, indexedEvents.getEventsByType(SessionEventTypes.ClicksBelowFold))
    // With no initialization event, all four counters fall back to zero.
    val pageviewCounters = indexedEvents.initializationSessionEvent.map(_.pageViewCounters).getOrElse(emptyPageViewCounters)
    val result = PageviewMetadata(
      clicksBelowFold = clicksBelowFold,
      clicksOnClickableElements = clicksOnClickableElements,
      clicksOnNonClickableElements = clicksOnNonClickableElements,
      exposurePercentage = exposurePercentage,
      pageviewCounters = pageviewCounters
    )
    metadataContainer.put(result)
  }

  // Tracks the last known scroll offset and pointer position while counting DOM clicks below the initial fold
  case class ClicksBelowFoldAccumulator(verticalScrollPositionState: Int, verticalClickPositionState: Int, clicksBelowFold: Int)
  /**
   * Click position starts at -1, so a DOM click before any mouse event measures as the scroll
   * offset minus one.
   */
  final private val emptyClicksBelowFoldAccumulator = ClicksBelowFoldAccumulator(0, -1, 0)
  /**
   * Folds the events in order, so each DOM click uses the latest scroll offset and pointer y seen
   * before it. For example, with height 800, scroll 300 and pointer y 600, the sum is 900 > 800
   * and the click counts; a sum of exactly 800 does not.
   */
  def calculateClicksBelowFold(initialBrowserHeight: Int, clicksBelowFoldEvents: Traversable[SessionEventBase]): Int = {
    val acc = clicksBelowFoldEvents.foldLeft(emptyClicksBelowFoldAccumulator)((acc, event) => event.sessionEventType match {
      case SessionEventTypes.ScrollVertical =>
        val scrollVerticalEvent = event.asInstanceOf[ScrollVerticalSessionEvent]
        acc.copy(verticalScrollPositionState = scrollVerticalEvent.scrollingDistance)

      case _ if event.isInstanceOf[MouseExtendedSessionEventBase] =>
        val mouseSessionEvent = event.asInstanceOf[MouseExtendedSessionEventBase]
        // Pointer y is relative to the viewport, so the scroll offset is added when a click is
        // judged.
        acc.copy(verticalClickPositionState = mouseSessionEvent.gridPoint.y)

      case SessionEventTypes.DOMElementClicked | SessionEventTypes.DOMElementRightClicked => acc.verticalClickPositionState + acc.verticalScrollPositionState match {
        case clickHeight if clickHeight > initialBrowserHeight => acc.copy(clicksBelowFold = acc.clicksBelowFold + 1)
        case _ => acc
      }
      case _ => acc
    })
    acc.clicksBelowFold
  }
}
