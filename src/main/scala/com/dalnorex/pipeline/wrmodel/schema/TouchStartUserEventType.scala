/*
 * Positioned event carrying three separate Ints, eid, touchid and touchcount, each 0 until set; no
 * setter checks them or ties them to each other.
 */
package com.dalnorex.pipeline.wrmodel.schema

class TouchStartUserEventType
    extends PositionedUserEventType
{

  private var eidField: Int = 0
  private var touchidField: Int = 0
  private var touchcountField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

  def touchid: Int = touchidField

  def touchid_=(value: Int): Unit = touchidField = value

  def touchcount: Int = touchcountField

  def touchcount_=(value: Int): Unit = touchcountField = value

}
