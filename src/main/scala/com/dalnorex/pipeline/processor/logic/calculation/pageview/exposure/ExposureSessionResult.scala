/*
 * Turns a session's element position events and its later scroll and resize events into a list of
 * timed viewport snapshots, each recording which laid-out elements overlapped the visible area and
 * how much of each. Construction builds the element layout once, scaled down by a power-of-two
 * bin, and opens the first snapshot at time zero. Each scroll or resize closes the open snapshot
 * against the viewport as it stood before the change. The snapshot is kept only if it lasted long
 * enough and its viewport is non-empty, and the next one opens at the event's time.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure

import java.awt.Rectangle
import ExposureSessionResult.TimeSelectorModeType.TimeSelectorModeType
import com.dalnorex.pipeline.processor.logic.dataobjects.DocumentDimensions
import com.dalnorex.pipeline.wrmodel.analytics.TagCodes
import com.dalnorex.pipeline.wrmodel.events._

import scala.collection.mutable.{Map => MMap, ListBuffer}

object ExposureSessionResult {

  /**
    * Selects which event time is used to determine the viewport visibility lifetime.
    */
  object TimeSelectorModeType extends Enumeration {
    type TimeSelectorModeType = Value
    val EventTime = Value(0)
    val ActiveTime = Value(1)
  }

  implicit class RectangleExt(val r : java.awt.Rectangle) extends AnyVal {
    
    /**
     * True only for the all-zero rectangle; a zero-size rectangle placed away from the origin does
     * not count as empty here.
     */
    def systemDrawingIsEmpty: Boolean = {
      r.height == 0 &&
        r.width == 0 &&
        r.x == 0 &&
        r.y == 0;
    }

    def isEmptyEnhanced : Boolean = {
      // Also treats a negative width or height as empty, which is how awt reports non-overlapping
      // rectangles: (0,0,10,10) intersected with (20,20,5,5) gives width -10.
      return (r.width < 0 || r.height < 0) || systemDrawingIsEmpty
    }

    def containsInclusive(other : java.awt.Rectangle) : Boolean = {
      return r.contains(other) || r == other;
    }

    def containsCSharp(other : java.awt.Rectangle) : Boolean = {
      // Edge-inclusive containment by plain coordinate arithmetic, with no special case for zero
      // sizes: (0,0,10,10) contains (10,10,0,0).
      return  r.x <= other.x && other.x + other.width <= r.x + r.width &&
        r.y <= other.y && other.y + other.height <= r.y + r.height;
    }

    def right = r.x + r.width
    def bottom = r.y + r.height

  }

}
/**
 * minimumViewportLifetime is compared with differences of the time picked by timeSelectorMode, and
 * exposureBinSize is a shift count, so the default 0 keeps pixel units.
 */
class ExposureSessionResult(minimumViewportLifetime: Int, timeSelectorMode: TimeSelectorModeType, elementPositionEvents: Traversable[SessionEventBase], dimensions: DocumentDimensions, exposureBinSize: Int = 0) {

  import  ExposureSessionResult._

  /**
   * The largest scaled right and bottom edges in the layout, widened to cover the synthetic body
   * when one is added; only loadLayout sets them.
   */
  var height = 0
  var width = 0
  /**
   * Bin divisor 2^exposureBinSize: with 3 it is 8, so a grid x of 100 becomes 12 by integer
   * division.
   */
  private val scaledFactor = 1.<<(exposureBinSize)
  private val viewports = ListBuffer[ViewportSnapshot]()
  private val layoutData = MMap[DOMElementPath, LayoutElement]()
  /**
   * Must stay after scaledFactor and layoutData, because Scala initializes fields in order and
   * loadLayout reads both; placed earlier, it would divide by zero or use a null map.
   */
  private var currentViewportSnapshot = loadLayout(new ScrollyScreenState(dimensions), elementPositionEvents)

  /**
    * Loads the layout according to the layout elements supplied.
    *
    * @param scrollyScreenState the scrolly state of the screen.
    * @param layoutPositionEvents the events that will initialize the layout.
    */
  def loadLayout(scrollyScreenState: ScrollyScreenState, layoutPositionEvents: Traversable[SessionEventBase]): ViewportSnapshot = {
    // The scroll extent starts from the screen state and grows with each valid element's unscaled
    // top-left point; it is used only to size the synthetic body.
    var maxScrollWidth = scrollyScreenState.scrollWidth
    var maxScrollHeight = scrollyScreenState.scrollHeight

    var hasBodyElement = false

    layoutPositionEvents.foreach {
      layoutPositionEvent => {
        layoutPositionEvent match {
          case positionSessionEvent: DOMElementPositionSessionEventBase => {
            // Events with an empty path, or with any negative coordinate or size, add nothing to
            // the layout.
            if(positionSessionEvent.domElementPath.pathNodes.nonEmpty) {
                 if(isValidPosition(positionSessionEvent)) {
                   maxScrollWidth = math.max(maxScrollWidth, positionSessionEvent.gridPoint.x)
                   maxScrollHeight = math.max(maxScrollHeight, positionSessionEvent.gridPoint.y)

                   val layoutElement = new LayoutElement(positionSessionEvent.domElementPath, new Rectangle(
                     positionSessionEvent.gridPoint.x / scaledFactor,
                     positionSessionEvent.gridPoint.y / scaledFactor,
                     positionSessionEvent.gridSize.width / scaledFactor,
                     positionSessionEvent.gridSize.height / scaledFactor))

                   // A later event for the same path replaces the element stored for it.
                   layoutData.put(layoutElement.path, layoutElement)
                   width = math.max((positionSessionEvent.gridPoint.x + positionSessionEvent.gridSize.width) / scaledFactor, width)
                   height = math.max((positionSessionEvent.gridPoint.y + positionSessionEvent.gridSize.height) / scaledFactor, height)

                   // Only a one-node path whose tag is body counts as the reported body.
                   if (positionSessionEvent.domElementPath.pathNodes.size == 1 && positionSessionEvent.domElementPath.pathNodes.head.tagCode == TagCodes.body) {
                     hasBodyElement = true
                   }

                 }

            }
          }
          case _ =>
        }
      }
    }

    // Without a reported body element, a synthetic one covers the whole scrollable area
    if(!hasBodyElement) {
      val body = new DOMElementPath(Array(new DOMElementPathNode(0,TagCodes.body)))
      val layoutElement = new LayoutElement(body, new Rectangle(0, 0, maxScrollWidth / scaledFactor, maxScrollHeight / scaledFactor))
      layoutData.put(layoutElement.path, layoutElement)
      width = math.max(maxScrollWidth / scaledFactor, width)
      height = math.max(maxScrollHeight / scaledFactor, height)
    }

    // The first snapshot starts at time zero, so its lifetime runs from the session start until
    // the first flush.
    new ViewportSnapshot(scrollyScreenState, 0);
  }

  def isValidPosition(position: DOMElementPositionSessionEventBase): Boolean = {
     position.gridPoint.x >= 0 && position.gridPoint.y >= 0 && position.gridSize.width >= 0 && position.gridSize.height >= 0
  }

  def flushCurrentViewport(flushCausingEvent: SessionEventBase): Unit =
  {
    // This single time serves both for the lifetime check and as the start of the next snapshot.
    val time = timeSelectorMode match {
      case TimeSelectorModeType.ActiveTime => flushCausingEvent.activeEventTime
      case TimeSelectorModeType.EventTime => flushCausingEvent.eventTime
    }
    // With a minimum of 500, a start of 1000 and an event at 1400, the lifetime is 400, so the
    // snapshot is dropped and the next one starts at 1400.
    if (((time - currentViewportSnapshot.timeStart)) >= minimumViewportLifetime) {
      val viewport = currentViewportSnapshot.bounds.calcViewPort(scaledFactor)

      if (!viewport.isEmptyEnhanced) { // If the viewport is empty simply start a new one and ignore this one, no harm done.


        // Each layout element that overlaps the viewport is registered with its clipped area, in
        // scaled units.
        layoutData.values.foreach {
          element => {
            val areaInViewport = new Rectangle(viewport.x,viewport.y,viewport.width,viewport.height);
            val intersection = areaInViewport.intersection(element.bounds)
            if (!intersection.isEmptyEnhanced) {
              currentViewportSnapshot.registerElement(element, intersection)
            }
          }
        }
        currentViewportSnapshot.close(time)
        viewports += currentViewportSnapshot

      }

    }
    // Runs whether or not the old snapshot was kept, building the next one from the old snapshot's
    // bounds with the flush time as its start.
    currentViewportSnapshot = new ViewportSnapshot(currentViewportSnapshot.bounds, time)
  }

  def onResize(resizeEvent: ResizeSessionEvent): Unit = {

    // Flushing first assigns the time so far to the old client size; the new size applies only to
    // the next snapshot.
    flushCurrentViewport(resizeEvent)
    currentViewportSnapshot.bounds.setClientHeight(resizeEvent.client.height)
    currentViewportSnapshot.bounds.setClientWidth(resizeEvent.client.width)
  }

  def onScroll(scrollEvent: ScrollSessionEventBase): Unit = {
    flushCurrentViewport(scrollEvent)
    // Any direction other than horizontal is treated as vertical.
    scrollEvent.scrollDirectionType match {
      case ScrollDirectionTypes.Horizontal => currentViewportSnapshot.bounds.setScrollX(scrollEvent.scrollingDistance)
      case _ => currentViewportSnapshot.bounds.setVerticalScroll(scrollEvent.scrollingDistance)
    }
  }

  def getViewports: Traversable[ViewportSnapshot]  = viewports
  def getElementLayout(path: DOMElementPath): Option[LayoutElement] = layoutData.get(path)

}
