package com.dalnorex.pipeline.wrmodel.userevents

/**
 * helper interface to label user events that are datastream dependant
 */
trait IHasDataStreamID {
  /**
   * Abstract var, so every implementing event must declare streamId itself.
   */
  var streamId: Int
}
