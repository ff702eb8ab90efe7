/*
 * Timed event with one mutable eid that defaults to 0.
 */
package com.dalnorex.pipeline.wrmodel.schema

class SubmitEndUserEventType
    extends TimedUserEventType
     {

  private var eidField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

}
