package com.dalnorex.pipeline.wrmodel.userevents

import System.TimeSpan

/**
 * helper for adding exit pause support to various events
 */
abstract class ExitPauseEventBase extends CTUserEvent {
  /**
   * Starts as a zero-length TimeSpan until someone sets it.
   */
  private var mExitPause: TimeSpan = new TimeSpan()

  def ExitPause: TimeSpan = mExitPause

  def ExitPause_=(value: TimeSpan) {
    mExitPause = value
  }
}
