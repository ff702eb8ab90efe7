/*
 * Timed event for an XHR state change, holding xhrid, readyState and text lines; the ints start at
 * 0, and Text starts null and keeps the given array reference without copying it.
 */
package com.dalnorex.pipeline.wrmodel.schema

/**
 * xmlhttprequest state change
 */
class XHRStateTypeV12
    extends TimedUserEventType
     {

  private var xhridField: Int = 0
  private var readyStateField: Int = 0
  private var textField: Array[String] = null

  /**
   * xhr instance id
   */
  def xhrid: Int = xhridField

  def xhrid_=(value: Int): Unit = xhridField = value

  /**
   * state ordinal
   */
  def readyState: Int = readyStateField

  def readyState_=(value: Int): Unit = readyStateField = value

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = textField = value

}
