package com.dalnorex.pipeline.common.utils

/**
 * Declares one member: a name string that every implementing type must supply.
 */
trait WaitableEvent {
  val name: String
}
