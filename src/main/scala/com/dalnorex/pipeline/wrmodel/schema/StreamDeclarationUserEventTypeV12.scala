package com.dalnorex.pipeline.wrmodel.schema

/**
 * This event declares the stream, the first event also declares the message type.
 * The message type is mapped to the message definitions list (0 based).
 * IE, the first message defined is mapped to message 0, second one to message 1, etc..
 * Stream ID has to be unique to the DOM. However, may be reused once StreamEndEvent event has been fired
 */
class StreamDeclarationUserEventTypeV12
    extends TimedUserEventType
    {

  /**
   * Both fields read 0 until assigned, so an unset id cannot be told apart from stream 0; there is
   * no Specified flag here.
   */
  private var idField: Int = 0
  private var sizeField: Int = 0

  /**
   * Identification id of stream
   */
  def id: Int = idField

  def id_=(value: Int): Unit = idField = value

  /**
   * Size of chunk
   */
  def size: Int = sizeField

  def size_=(value: Int): Unit = sizeField = value

}
