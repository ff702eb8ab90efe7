/*
 * Timed event adding one Long, exitPause, which reads zero until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class DOMUnloadUserEventType extends TimedUserEventType {
  private var exitPauseField: Long = 0L

  def exitPause: Long = exitPauseField

  def exitPause_=(value: Long): Unit = {
    exitPauseField = value
  }
}
