package com.dalnorex.pipeline.wrmodel.schema

/**
 * This event indicates that a new message with id "messageID" has been received, it is mapped to a message definition
 */
class StreamMessageStartUserEventTypeV12
    extends StreamReferencingUserEventTypeV12
     {

  /**
   * An unset messageID reads 0, the same as a real message 0.
   */
  private var messageIDField: Int = 0

  /**
   * Id of message
   */
  def messageID: Int = messageIDField

  def messageID_=(value: Int): Unit = messageIDField = value

}
