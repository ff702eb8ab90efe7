/*
 * Holds an array of child items that is null, not empty, until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementDOMChildren {
  private var childField: Array[ElementDOMChildItemType] = null

  def child: Array[ElementDOMChildItemType] = childField

  def child_=(value: Array[ElementDOMChildItemType]): Unit = {
    childField = value
  }
}
