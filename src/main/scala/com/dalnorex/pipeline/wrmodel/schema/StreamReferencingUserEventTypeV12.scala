/*
 * Base for events that refer to a declared stream, holding a stream id that defaults to 0.
 */
package com.dalnorex.pipeline.wrmodel.schema

class StreamReferencingUserEventTypeV12
    extends TimedUserEventType
     {

  private var streamIDField: Int = 0

  /**
   * Id of stream
   */
  def streamId: Int = streamIDField

  def streamId_=(value: Int): Unit = streamIDField = value
}
