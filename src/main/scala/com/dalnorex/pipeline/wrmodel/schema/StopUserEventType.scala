/*
 * Timed event adding a Long exitPause, which stays 0 unless assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class StopUserEventType extends TimedUserEventType {
  var exitPause:Long = _
  
}
