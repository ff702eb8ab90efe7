/*
 * Timed event carrying one mutable eid, which is 0 until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class SubmitSentUserEventType
    extends TimedUserEventType
     {

  private var eidField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

}
