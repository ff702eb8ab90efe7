/*
 * Base for timed events: t starts at 0, while ActiveTime is boxed and starts null.
 */
package com.dalnorex.pipeline.wrmodel.schema

class TimedUserEventType
     {

  private var tField: Long = 0L

  /**
   * TimeStamp of event
   */
  def t: Long = tField

  def t_=(value: Long): Unit = tField = value

  var ActiveTime: java.lang.Long = _
}
