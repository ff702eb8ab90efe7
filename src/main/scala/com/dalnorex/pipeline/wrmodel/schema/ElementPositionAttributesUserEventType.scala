/*
 * Timed event giving an element id and optional x, y, h and w Ints. Each coordinate has its own
 * Specified flag, so one event can carry some values while marking the rest absent, which a value
 * of zero alone cannot express.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementPositionAttributesUserEventType extends TimedUserEventType {
  private var idField: Int = 0
  private var xField: Int = 0
  private var xFieldSpecified: Boolean = false
  private var yField: Int = 0
  private var yFieldSpecified: Boolean = false
  private var hField: Int = 0
  private var hFieldSpecified: Boolean = false
  private var wField: Int = 0
  private var wFieldSpecified: Boolean = false

  def id: Int = idField

  def id_=(value: Int): Unit = {
    idField = value
  }

  def x: Int = xField

  /**
   * Sets only the value; for example, x = 0 with xSpecified still false reads as no x given, so
   * set the flag as well.
   */
  def x_=(value: Int): Unit = {
    xField = value
  }

  def xSpecified: Boolean = xFieldSpecified

  def xSpecified_=(value: Boolean): Unit = {
    xFieldSpecified = value
  }

  def y: Int = yField

  def y_=(value: Int): Unit = {
    yField = value
  }

  def ySpecified: Boolean = yFieldSpecified

  def ySpecified_=(value: Boolean): Unit = {
    yFieldSpecified = value
  }

  def h: Int = hField

  def h_=(value: Int): Unit = {
    hField = value
  }

  def hSpecified: Boolean = hFieldSpecified

  def hSpecified_=(value: Boolean): Unit = {
    hFieldSpecified = value
  }

  def w: Int = wField

  def w_=(value: Int): Unit = {
    wField = value
  }

  def wSpecified: Boolean = wFieldSpecified

  def wSpecified_=(value: Boolean): Unit = {
    wFieldSpecified = value
  }
}
