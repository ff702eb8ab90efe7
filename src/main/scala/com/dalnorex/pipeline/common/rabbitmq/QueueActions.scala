/*
 * Declares four queue operations, and its companion holds a case class mirroring each one as a
 * message value, plus BasicDelivery, the record passed to consume callbacks.
 */
package com.dalnorex.pipeline.common.rabbitmq

import com.dalnorex.pipeline.common.rabbitmq.QueueActions.BasicDelivery
import com.dalnorex.pipeline.common.utils.Disposable

trait QueueActions {
  def ack(deliveryTag: Long): Unit
  def consume(callback: BasicDelivery => Unit, consumerTagCallback: Disposable => Any): Unit

  def publish(bytes: Array[Byte]): Unit
  def reject(deliveryTag: Long): Unit
}

object QueueActions {
  case class Publish(bytes: Array[Byte])
  case class Ack(deliveryTag: Long)
  case class Reject(deliveryTag: Long)
  /**
   * The default consumerTagCallback discards the Disposable it receives.
   */
  case class Consume(callback: BasicDelivery => Unit, consumerTagCallback: Disposable => Any = (disposable) => ())
  /**
   * This deliveryTag is the value that ack and reject take.
   */
  case class BasicDelivery(body: Array[Byte], consumerTag: String, deliveryTag: Long)
}
