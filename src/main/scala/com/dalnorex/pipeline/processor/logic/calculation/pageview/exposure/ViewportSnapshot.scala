/*
 * Collects the elements seen in one viewport state from timeStart, each keyed by DOM path with its
 * viewport-clipped area, and accepts registrations until close stamps timeEnd.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure

import java.awt.Rectangle

import com.dalnorex.pipeline.wrmodel.events.DOMElementPath

import scala.collection.mutable

case class LayoutElement(path : DOMElementPath, bounds : Rectangle)
case class ClippedElement(element:LayoutElement, clippedBounds: Rectangle)

class ViewportSnapshot(val bounds : ScrollyScreenState, val timeStart:Long) {

  val pathToElementMap = mutable.Map[DOMElementPath,ClippedElement]()
  var timeEnd : Long = 0

  private var closed = false

  def elements = pathToElementMap.values

  def close(timeEnd:Long): Unit = {
    this.timeEnd = timeEnd
    closed = true
  }

  def registerElement(element: LayoutElement, areaInViewPort: Rectangle) = {
    // Only the first area registered for a path is kept; later calls for that path, or any call
    // after close, change nothing.
    if (!closed && !pathToElementMap.contains(element.path)) {
      pathToElementMap.put(element.path,ClippedElement(element,areaInViewPort))
    }

  }
}
