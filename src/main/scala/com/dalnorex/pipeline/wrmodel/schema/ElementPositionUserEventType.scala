/*
 * Extends the position attributes with the element's path and child items, both arrays null by
 * default, so one event can carry geometry, path and children together.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementPositionUserEventType extends ElementPositionAttributesUserEventType {
  private var pathField: Array[ElementDOMPathItemType] = null
  private var childrenField: Array[ElementDOMChildItemType] = null

  def path: Array[ElementDOMPathItemType] = pathField

  def path_=(value: Array[ElementDOMPathItemType]): Unit = {
    pathField = value
  }

  def children: Array[ElementDOMChildItemType] = childrenField

  def children_=(value: Array[ElementDOMChildItemType]): Unit = {
    childrenField = value
  }
}
