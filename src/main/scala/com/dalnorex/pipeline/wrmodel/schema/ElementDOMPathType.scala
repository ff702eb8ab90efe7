/*
 * Wraps an array of path items as element, which is null until assigned rather than empty.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementDOMPathType {
  private var elementField: Array[ElementDOMPathItemType] = null

  def element: Array[ElementDOMPathItemType] = elementField

  def element_=(value: Array[ElementDOMPathItemType]): Unit = {
    elementField = value
  }
}
