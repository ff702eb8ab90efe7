/*
 * Estimates what percentage of a page's layout area was exposed during a session, and counts
 * clicks on clickable and non-clickable elements. The session-level entry point builds an
 * ExposureSessionResult from element-position events and replays scroll and resize events into it.
 * It then closes the open viewport with the last session event and unions the pixels covered by
 * each viewport's element rectangles. The unexposed share is the fraction of layout pixels that no
 * viewport touched. A click is classed as clickable by the tag code of the last node in the
 * clicked element's DOM path.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure

import java.awt.Rectangle

import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.calculation.{ContentSourceMetadata, MetadataContainer}
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure.ExposureSessionResult.RectangleExt
import com.dalnorex.pipeline.processor.logic.dataobjects.DocumentDimensions
import com.dalnorex.pipeline.wrmodel.events._

object ExposureEstimator extends LazyLogger {

  private val EMPTY_RECTANGLE: Rectangle = new Rectangle(0, 0, 0, 0)

  private final val EXPOSURE_BIN_SIZE = 5

  /**
   * A click counts as clickable only when the leaf node of the element's path has one of these tag
   * codes.
   */
  private val interestingTagCodeTypes: Set[Int] =
    Set(TagCodeTypes.a, TagCodeTypes.input, TagCodeTypes.img, TagCodeTypes.button, TagCodeTypes.textarea, TagCodeTypes.select, TagCodeTypes.map, TagCodeTypes.area)

  /**
   * Returns (exposure percent, clicks on clickable elements, clicks on other elements).
   */
  def getExposurePercent(metadataContainer: MetadataContainer, indexedEvents: IndexedSessionEvents): (Int, Int, Int) = {
    val elementPositionEvents = indexedEvents.getEventsByType[DOMElementPositionSessionEventBase](SessionEventTypes.DOMElementPosition)
    val exposureEvents = indexedEvents.scrollEvents
    val clickEvents = indexedEvents.clickEvents
    val dimensions = metadataContainer[DocumentDimensions]
    val contentSource = metadataContainer[ContentSourceMetadata]
    val lastSessionEvent = indexedEvents.lastSessionEvent

    val exposurePercent = getExposurePercent(elementPositionEvents, exposureEvents, dimensions, lastSessionEvent, contentSource)

    val elementIdToElementPath: Map[Int, DOMElementPath] =
      // Elements with an empty path are dropped. If an id repeats, toMap keeps the path seen last.
      elementPositionEvents.view.filter(d => d.domElementPath.pathNodes.nonEmpty).map(d => d.domElementId -> d.domElementPath).toMap

    // Only clicks that carry a positive element id are considered. Repeated clicks on one element
    // each count.
    val clickedDomElements = clickEvents.collect { case e: DOMElementClickedSessionEvent if e.domElementId > 0 => e.domElementId }

    val clicksOnClickableElements: Int =
      clickedDomElements.view
        .flatMap(id => elementIdToElementPath.get(id))
        .flatMap(path => path.pathNodes.lastOption)
        .count(leafNode => interestingTagCodeTypes.contains(leafNode.tagCode))

    // Clicks whose id has no recorded path land here too. For example, 5 clicked ids with 3 leaves
    // tagged a or button give 3 and 2.
    val clicksOnNonClickableElements = clickedDomElements.size - clicksOnClickableElements

    (exposurePercent, clicksOnClickableElements, clicksOnNonClickableElements)
  }

  def getExposurePercent(elementPositionEvents: Traversable[SessionEventBase],
                         exposureEvents: Traversable[SessionEventBase],
                         dimensions: DocumentDimensions,
                         lastSessionEvent: Option[SessionEventBase],
                         contentSource: ContentSourceMetadata): Int = {
    val exposureSessionResult: ExposureSessionResult = new ExposureSessionResult(0, ExposureSessionResult.TimeSelectorModeType.EventTime, elementPositionEvents, dimensions, EXPOSURE_BIN_SIZE)
    // A zero-sized layout, or one wider than 10000 or taller than 100000, is logged and reported
    // as 0% exposure.
    if (exposureSessionResult.width == 0 || exposureSessionResult.height == 0 || exposureSessionResult.width > 10000 || exposureSessionResult.height > 100000) {
      error(s"Invalid layout size: ${exposureSessionResult.width}x${exposureSessionResult.height}, location: ${contentSource.location}")
      0
    }
    else {
      exposureEvents.foreach {
        case e: ScrollSessionEventBase => exposureSessionResult.onScroll(e)
        case e: ResizeSessionEvent => exposureSessionResult.onResize(e)
        case _ =>
      }

      //Close the still open viewport with the last session event, unless that event is the last exposure event itself
      lastSessionEvent.foreach { l =>
        if (exposureEvents.isEmpty || !exposureEvents.lastOption.contains(l)) { //i.e. the ev is not the last exposure event
          exposureSessionResult.flushCurrentViewport(l)
        }
      }

      // For example, an unexposed fraction of 0.237 rounds to 24, so the method returns 76. Values
      // above 100 are logged and reported as 0.
      val invisiblePercent = math.round(100 * aggregateViewportsUnexposedFraction(exposureSessionResult))
      if (invisiblePercent > 100) {
        error(s"Invalid exposure value. Un-exposed area:$invisiblePercent")
        0
      }
      else {
        100 - invisiblePercent.toInt
      }
    }
  }

  def aggregateViewportsUnexposedFraction(sessionExposureData: ExposureSessionResult): Double = {
    // Viewports with zero duration are skipped. Each pixel is encoded as x * height + y, so with
    // height 1000 the pixel (3, 20) becomes 3020. The set merges pixels covered by overlapping
    // rectangles and viewports.
    val allTouchedPixels = sessionExposureData.getViewports.view.filter(v => (v.timeEnd - v.timeStart) != 0).foldLeft(Set[Int]())((acc, v) => {
      val disjointRectangles = getSnapshotRectangles(sessionExposureData, v)
      val touchedPixels: Seq[Int] =
        for {
          r <- disjointRectangles.view
          x <- r.x until r.right
          y <- r.y until r.bottom
        } yield x * sessionExposureData.height + y

      acc ++ touchedPixels
    })

    // Declared as Double so that the division below yields a fraction instead of integer division.
    val totalPixels: Double = sessionExposureData.width * sessionExposureData.height
    (totalPixels - allTouchedPixels.size) / totalPixels
  }

  def getSnapshotRectangles(sessionExposureData: ExposureSessionResult, viewportSnapshot: ViewportSnapshot): Seq[Rectangle] = {
    // Pairs each snapshot element with the layout found for its path. Elements with no layout, or
    // with empty layout bounds, are dropped.
    val localRectangles: Seq[Rectangle] = viewportSnapshot.elements.view.map(e=>(e, sessionExposureData.getElementLayout(e.element.path))).collect {
      case (i, Some(l)) if !l.bounds.isEmptyEnhanced =>
        proportionallyClip(l.bounds, i.element.bounds, i.clippedBounds)
    }.toSeq

    //The exposure algorithm works on disjoint rectangles: drop every rectangle that is fully contained in another one
    localRectangles.filterNot(rect => localRectangles.exists(x => x != rect && x.containsCSharp(rect)))
  }

  /**
    * Returns the intersection of reference and sub rects (or the sub rect itself when that intersection is empty),
    * but only if the sub rect is inside the target rect. otherwise, empty rect
    */
  def proportionallyClip(referenceBounds: Rectangle, targetBounds: Rectangle, subBounds: Rectangle): Rectangle =
    // For example, reference (0,0,100,100) and sub (50,50,100,100) inside the target give
    // (50,50,50,50).
    if (targetBounds.containsInclusive(subBounds)) { //We check if targetBounds contains subBounds, and if so return the intersection
      val rectAfterIntersect: Rectangle = referenceBounds.intersection(subBounds)
      if (rectAfterIntersect.isEmptyEnhanced) subBounds
      else rectAfterIntersect
    }
    else EMPTY_RECTANGLE

}
