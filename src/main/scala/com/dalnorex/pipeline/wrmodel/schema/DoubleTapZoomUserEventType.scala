/*
 * Subtype of PositionedUserEventType adding a single Int eid, zero by default.
 */
package com.dalnorex.pipeline.wrmodel.schema

class DoubleTapZoomUserEventType extends PositionedUserEventType {
  private var eidField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = {
    eidField = value
  }
}
