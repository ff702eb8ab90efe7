/*
 * Mutable record of one child element: an Int tagCode, the Ints x, y, w and h, and an optional
 * index. Every value starts at zero, and indexSpecified tells a set index of zero apart from an
 * absent one.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementDOMChildItemType {
  private var tagCodeField: Int = 0
  private var xField: Int = 0
  private var yField: Int = 0
  private var wField: Int = 0
  private var hField: Int = 0
  private var indexField: Int = 0
  private var indexFieldSpecified: Boolean = false

  def tagCode: Int = tagCodeField

  def tagCode_=(value: Int): Unit = {
    tagCodeField = value
  }

  def x: Int = xField

  def x_=(value: Int): Unit = {
    xField = value
  }

  def y: Int = yField

  def y_=(value: Int): Unit = {
    yField = value
  }

  def w: Int = wField

  def w_=(value: Int): Unit = {
    wField = value
  }

  def h: Int = hField

  def h_=(value: Int): Unit = {
    hField = value
  }

  def index: Int = indexField

  /**
   * Leaves indexSpecified untouched, so callers must set that flag as well.
   */
  def index_=(value: Int): Unit = {
    indexField = value
  }

  def indexSpecified: Boolean = indexFieldSpecified

  def indexSpecified_=(value: Boolean): Unit = {
    indexFieldSpecified = value
  }
}
