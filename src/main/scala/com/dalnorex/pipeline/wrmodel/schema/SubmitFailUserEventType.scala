/*
 * Timed event with an eid plus a flag that marks whether eid is present.
 */
package com.dalnorex.pipeline.wrmodel.schema

class SubmitFailUserEventType
    extends TimedUserEventType
     {

  private var eidField: Int = 0
  /**
   * eid_= does not change this flag, so it stays false unless set directly.
   */
  private var eidFieldSpecified: Boolean = false

  def eid: Int = eidField

  def eid_=(value: Int): Unit = eidField = value

  def eidSpecified: Boolean = eidFieldSpecified

  def eidSpecified_=(value: Boolean): Unit = eidFieldSpecified = value

}
