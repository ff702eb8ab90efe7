package com.dalnorex.pipeline.common.dal.usertracking

/**
 * Whether a user's sessions are recorded; stored in Aerospike by its id.
 */
object TrackingState extends Enumeration {
  type TrackingState = Value
  val NotSet, EventTriggeredRecording = Value
}
