/*
 * Timed event carrying a single mutable eid, which stays 0 until set.
 */
package com.dalnorex.pipeline.wrmodel.schema

class SubmitAbortedUserEventType
    extends TimedUserEventType
     {

  private var eidField: Int = 0

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

}
