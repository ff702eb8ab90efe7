/*
 * Plain value types for page events: element metadata and paths, viewport layout, scroll size,
 * fetch settings and counters. DOMElementMetadata takes its position and size through the Point
 * and Size traits, so an EmptyGridSize can fill the size where none exists, with isDefined telling
 * the cases apart.
 */
package com.dalnorex.pipeline.wrmodel.events

import com.dalnorex.pipeline.wrmodel.events.FormInputCodeTypes.FormInputCodeTypes

case class DOMElementMetadata(tagCode: Int, gridPoint:Point, gridSize:Size, index: Long)

case class DOMElementPath(pathNodes: Traversable[DOMElementPathNode]) {
  /**
   * Joins each node's text with "/", e.g. nodes (index 0, tag 3, elementId "a") and (index 2, tag
   * 5, elementId "b") give "3:0::a::None/5:2::b::None".
   */
  override def toString() = {
    pathNodes.mkString("/")
  }
}


case class DOMElementPathChange(elementId: Int, updatedPath: DOMElementPath)

case class DOMElementPathNode(index: Int, tagCode: Int, elementId: String = "", typeCode: Option[FormInputCodeTypes] = None, name: String = "", customId: String = "", parentElementId: Option[Long] = None) {
  /**
   * Empty defaults leave nothing between colons, and typeCode prints as Some(...) or None.
   */
  override def toString() = {
    s"$tagCode:$index:$customId:$elementId:$name:$typeCode"
  }
}

case class GridBrowserLocation(left: Int, top: Int)

case class OrientedLayout(layoutViewportWidth: Int, layoutViewportHeight: Int, orientation: Int)

case class PageViewCounters(global: Long, attempted:Long, checked:Long, recorded:Long)

case class ScrollSize(width: Option[Int], height: Option[Int])

case class XmlHttpRequestFetchData(fetchUrl: String, isApplyRewriteRulesInFetcher: Boolean)

case class GridPoint(x:Int, y:Int) extends Point {
  override def isDefined = true
}

case class GridSize(width:Int, height:Int) extends Size {
  override def isDefined = true
}

/**
 * A size with no measurement: both numbers are -1 and isDefined is false, unlike GridSize.
 */
class EmptyGridSize extends Size {
  val width = -1
  val height = -1
  override def isDefined = false
}

trait Point {
  val x:Int
  val y:Int

  def isDefined:Boolean
}

trait Size {
  val width:Int
  val height:Int

  def isDefined:Boolean
}
