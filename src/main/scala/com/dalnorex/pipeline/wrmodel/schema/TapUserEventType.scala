/*
 * Positioned event with a single mutable eid, defaulting to 0.
 */
package com.dalnorex.pipeline.wrmodel.schema

class TapUserEventType
    extends PositionedUserEventType
     {

  private var eidField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

}
