/*
 * Timed event carrying a Long exitPause value that stays 0 until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class TerminateUserEventType
    extends TimedUserEventType
     {

  private var exitPauseField: Long = 0L

  /**
   * Pause for Recorder Exit
   */
  def exitPause: Long = exitPauseField

  def exitPause_=(value: Long): Unit = exitPauseField = value

}
