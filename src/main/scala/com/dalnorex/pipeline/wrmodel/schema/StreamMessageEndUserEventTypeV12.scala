package com.dalnorex.pipeline.wrmodel.schema

/**
 * This event indicates that message "messageID" has been fully sent.
 */
class StreamMessageEndUserEventTypeV12
    extends StreamReferencingUserEventTypeV12
     {

  /**
   * messageID reads 0 until set; nothing records whether it was assigned.
   */
  private var messageIDField: Int = 0

  /**
   * Id of message
   */
  def messageID: Int = messageIDField

  def messageID_=(value: Int): Unit = messageIDField = value

}
