package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.wrmodel.events._

/**
  * Calculates scroll metadata fields
  */
class ScrollCalculator extends Calculator with LazyLogger {
  override val calculatedType: Class[_] = classOf[ScrollMetadata]

  /**
    * Put a [[ScrollMetadata]] instance into the [[MetadataContainer]]
    * @param metadataContainer a container that includes the events for the current session
    */
  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val indexedEvents = metadataContainer[IndexedSessionEvents]
    // Without a load event there is no document size, so all three values fall back to zero.
    val (maxScrollPercentage, scrollHeightSizeInPixels, scrollWidthSizeInPixels) = indexedEvents.loadSessionEvent
      .map(loadEvent =>
        (calculateMaxScrollPercentage(indexedEvents, loadEvent),
         loadEvent.document.height,
         loadEvent.document.width))
      .getOrElse((0, 0, 0))

    // Counts scroll events per type; a type with no events reads as zero instead of throwing.
    val scrollEventsCount = indexedEvents.scrollEvents.view
      .groupBy(_.sessionEventType)
      .mapValues(_.size)
      .withDefaultValue(0)

    val result = ScrollMetadata(
      maxScrollPercentage = maxScrollPercentage,
      scrollHeightSizeInPixels = scrollHeightSizeInPixels,
      scrollWidthSizeInPixels = scrollWidthSizeInPixels,
      scrollHorizontalCount = scrollEventsCount(SessionEventTypes.ScrollHorizontal),
      scrollVerticalCount = scrollEventsCount(SessionEventTypes.ScrollVertical)
    )

    metadataContainer.put(result)
  }

  /**
   * maxScrollSize is the furthest visible bottom edge seen, client height plus vertical scroll.
   */
  case class ScrollState(clientHeight: Int, verticalScroll: Int = 0, maxScrollSize: Int = 0) {
    def updateClientHeight(newClientHeight: Int): ScrollState =
      ScrollState(newClientHeight, verticalScroll, math.max(maxScrollSize, newClientHeight + verticalScroll))
    def updateVerticalScroll(newVerticalScroll: Int): ScrollState =
      ScrollState(clientHeight, newVerticalScroll, math.max(maxScrollSize, clientHeight + newVerticalScroll))
  }
  /**
    * Calculates the maximum percentage of the page the user has seen according to his scroll actions
    * @param indexedEvents all the events for this session
    * @return the maximum percentage of the page the user has seen
    */
  def calculateMaxScrollPercentage(indexedEvents: IndexedSessionEvents,
                                   loadEvent: LoadSessionEvent): Int = {
    // Events are applied in order, so a resize changes the height used by later scrolls.
    val result = indexedEvents.scrollEvents.foldLeft(ScrollState(loadEvent.client.height))((acc, e) =>
      e match {
        case ResizeSessionEvent(_, _, _, client, _, _) => acc updateClientHeight client.height
        case ScrollVerticalSessionEvent(_, _, scrollTop) => acc updateVerticalScroll scrollTop
        case _ => acc
    })
    // Integer division truncates: 800 height plus 1200 scroll on a 4000 page gives 50. A document
    // height of zero gives zero.
    val maxScrollPercentage = if (loadEvent.document.height == 0) 0 else 100 * result.maxScrollSize / loadEvent.document.height
    if (math.abs(maxScrollPercentage) > 100)
      warn(s"Max Scroll Percentage has invalid result $maxScrollPercentage which is over 100%. $result")
    // Defensive programming: It will not make sense to show more than 100% seen of the page
    Math.min(maxScrollPercentage, 100)
  }

}
