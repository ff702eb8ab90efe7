/*
 * Timed event holding three Long values, s, e and l, each kept in a private field that starts at
 * zero until its setter runs.
 */
package com.dalnorex.pipeline.wrmodel.schema

class CaretUserEventTypeV11 extends TimedUserEventType {
  private var sField: Long = 0L
  private var eField: Long = 0L
  private var lField: Long = 0L

  def s: Long = sField

  def s_=(value: Long): Unit = {
    sField = value
  }

  def e: Long = eField

  def e_=(value: Long): Unit = {
    eField = value
  }

  def l: Long = lField

  def l_=(value: Long): Unit = {
    lField = value
  }
}
