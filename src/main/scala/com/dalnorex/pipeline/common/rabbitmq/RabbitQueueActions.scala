/*
 * Publishes, consumes, acknowledges and rejects RabbitMQ messages through an akka-rabbitmq
 * connection actor and channel actor that reconnect on their own. Each operation is sent to the
 * channel actor as a ChannelMessage, so channel work happens on that actor. After a reconnect,
 * setupChannel runs the caller's setup and registers the stored consumer again on the new channel.
 * Delivery tags are tagged with the channel's number, so acks and rejects meant for a channel that
 * has since been replaced are dropped. The companion builds instances from named configuration
 * entries or from explicit values.
 */
package com.dalnorex.pipeline.common.rabbitmq

import akka.actor.{ActorRefFactory, Props, ActorRef}
import akka.util.Timeout
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.rabbitmq.QueueActions.{BasicDelivery}
import com.dalnorex.pipeline.common.utils.Disposable
import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client._
import com.thenewmotion.akka.rabbitmq._

import scala.concurrent.duration._
import scala.language.postfixOps

class RabbitQueueActions(
                server : RabbitQueueActions.RabbitMqServerConfiguration,
                exchangeAndQueue: RabbitQueueActions.RabbitMqExchangeQueueConfiguration,
                channelSetup : (Channel) => Unit
              )
              (
                implicit actorFactory:ActorRefFactory
              ) extends QueueActions {

  val factory = new ConnectionFactory();
  factory.setHost(server.host);
  factory.setPort(server.port);
  factory.setUsername(server.username);
  factory.setPassword(server.password);
  factory.setVirtualHost(server.virtualHost);

  val connectionActorName = "connection-actor"
  val channelActorName = Some("channel-actor")
  val connectionActorProps: Props = ConnectionActor.props(factory, reconnectionDelay = server.reconnectionDelay)
  val connectionActor: ActorRef = actorFactory.actorOf(connectionActorProps, connectionActorName)
  /**
   * The consumer that consume registered, registered again on each new channel a reconnect brings.
   * Delivery tags count per channel, so a delivery's tag carries the channel's number in its upper
   * bits, and ack and reject drop the tags of an earlier channel, whose deliveries the broker has
   * requeued. Both are set before the channel actor starts and then used on it alone.
   */
  var consumer: Option[Channel => Unit] = None
  /**
   * Starts at -1 because setupChannel increments it before anything else uses it, so the first
   * channel is numbered 0.
   */
  var channelNumber = -1L
  /**
   * The timeout passed here is the reconnection delay, and setupChannel is called for every
   * channel this actor opens.
   */
  val channelActor: ActorRef = connectionActor.createChannel(ChannelActor.props(setupChannel), channelActorName)(Timeout( server.reconnectionDelay ))

  /**
   * Runs in this order for a reason: the caller's setup runs first, then the number is
   * incremented, then the consumer is re-registered, so the consumer captures the new channel's
   * number.
   */
  def setupChannel(channel: Channel, actorRef: ActorRef) : Unit = {
    channelSetup(channel)
    channelNumber += 1
    consumer.foreach(_(channel))
  }

  /**
   * Runs the action only if the tag's upper 16 bits match the current channel number, and passes
   * it the lower 48 bits as the broker's tag. With channel 2 and broker tag 5, the tag is 2<<48|5;
   * it matches while channelNumber is 2 and yields 5, but is silently skipped once a reconnect
   * makes it 3.
   */
  private def onDeliveryChannel(deliveryTag: Long)(action: (Channel, Long) => Unit)(channel: Channel): Unit =
    if ((deliveryTag >>> 48) == channelNumber) action(channel, deliveryTag & 0xFFFFFFFFFFFFL)

  /**
   * Cancels its consumer at most once: an open channel gets basicCancel, any exception from that
   * is swallowed, and the channel is then cleared so a later dispose does nothing.
   */
  class ConsumerDisposable(var channel : Option[Channel], consumerTag : String) extends Disposable {
    override def dispose(): Unit = {
      channel match {
        case Some(_channel) =>
          try {
              if(_channel.isOpen)
                  _channel.basicCancel(consumerTag)
          }
          catch {
            case _: Exception =>

          }
          finally {
            channel = None
          }
        case None =>
      }
    }
  }

  object ConsumerDisposable {
    def apply(channel: Channel, consumerTag : String): ConsumerDisposable = new ConsumerDisposable(Some(channel), consumerTag)
  }

  def publish(bytes: Array[Byte]) = {
    // With dropIfNoChannel false, the channel actor holds the message until a channel exists
    // rather than dropping it. The message is sent with null properties.
    channelActor ! ChannelMessage(channel => {
       channel.basicPublish(exchangeAndQueue.exchangeName, exchangeAndQueue.routingKey, null, bytes);
    }, dropIfNoChannel = false)
  }
  
  def ack(deliveryTag: Long) = {
    // Acks only this one delivery, because multiple is false.
    channelActor ! ChannelMessage(onDeliveryChannel(deliveryTag)(_.basicAck(_, false)))
  }

  def reject(deliveryTag: Long) = {
    // Rejects with requeue true, so the broker delivers the message again.
    channelActor ! ChannelMessage(onDeliveryChannel(deliveryTag)(_.basicReject(_, true)))
  }

  def consume(callback: (BasicDelivery) => Unit, consumerTagCallback : (Disposable) => Any) = {

    val consumeOnChannel: Channel => Unit = { channel =>

      // Read when the consumer is registered on a channel, so every delivery from that channel
      // carries that channel's number in its tag.
      val deliveryChannel = channelNumber << 48
      val basicEventConsumer = new DefaultConsumer(channel) {
        override def handleDelivery(consumerTag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]) = {
          callback(BasicDelivery(body, consumerTag, deliveryChannel | envelope.getDeliveryTag))
        }
      }

      // Limits unacknowledged deliveries to the prefetch count; basicConsume turns auto-ack off,
      // so each delivery must be acked or rejected.
      channel.basicQos(exchangeAndQueue.prefetchCount);
      val consumerTag = channel.basicConsume(exchangeAndQueue.queueName, false, basicEventConsumer)

      // Called again for each channel a reconnect brings, each time with a disposable for that
      // channel's consumer tag.
      consumerTagCallback(ConsumerDisposable(channel, consumerTag))

    }
    channelActor ! ChannelMessage({ channel =>
      // A later consume call replaces the stored consumer, so only the newest one is registered
      // again after a reconnect.
      consumer = Some(consumeOnChannel)
      consumeOnChannel(channel)
    },dropIfNoChannel = false)
  }
  
}

object RabbitQueueActions {

  final val hostKeyEntryName = "RabbitMQHost";
  final val portKeyEntryName = "RabbitMQPort";
  final val usernameKeyEntryName = "RabbitMQUsername";
  final val passwordKeyEntryName = "RabbitMQPassword";
  final val virtualHostKeyEntryName = "RabbitMQVirtualHost";
  final val reconnectionDelayKeyEntryName = "RabbitMQReconnectionDelayInSeconds";

  final val queueNameKeyEntryName = "RabbitMQQueueName";
  final val exchangeNameKeyEntryName = "RabbitMQExchangeName";
  final val routingKeyKeyEntryName = "RabbitMQRoutingKey";
  final val prefetchCountKeyEntryName = "RabbitMQPrefetchCount";

  /**
   * Reads every key under instanceName. Port, delay and prefetch count go through toInt, so a
   * value that isn't numeric throws NumberFormatException, and the delay is read as whole seconds.
   */
  def apply(
             instanceName : String,
             configuration : Configuration
           )
           (
            implicit actorFactory:ActorRefFactory
           ): RabbitQueueActions = apply(
    configuration(instanceName, hostKeyEntryName),
    configuration(instanceName, portKeyEntryName).toInt,
    configuration(instanceName, usernameKeyEntryName),
    configuration(instanceName, passwordKeyEntryName),
    configuration(instanceName, virtualHostKeyEntryName),
    configuration(instanceName, reconnectionDelayKeyEntryName).toInt seconds,
    configuration(instanceName, queueNameKeyEntryName),
    configuration(instanceName, exchangeNameKeyEntryName),
    configuration(instanceName, routingKeyKeyEntryName),
    configuration(instanceName, prefetchCountKeyEntryName).toInt
  )

  /**
   * Defaults to virtual host "/" and a one-second reconnection delay.
   */
  case class RabbitMqServerConfiguration(host : String, port : Int, username : String, password : String, virtualHost : String = "/", reconnectionDelay : FiniteDuration = 1 seconds)
  case class RabbitMqExchangeQueueConfiguration( queueName : String, exchangeName : String, routingKey : String, prefetchCount : Int )

  def apply(
             host : String,
             port : Int,
             username : String,
             password : String,
             virtualHost : String,
             reconnectionDelay : FiniteDuration,
             queueName : String,
             exchangeName : String,
             routingKey : String,
             prefetchCount : Int
           )
           (
            implicit actorFactory:ActorRefFactory
           ): RabbitQueueActions = apply(
    RabbitMqServerConfiguration(host, port, username, password, virtualHost, reconnectionDelay),
    RabbitMqExchangeQueueConfiguration(queueName, exchangeName, routingKey, prefetchCount)
  )

  def apply(
             server : RabbitMqServerConfiguration,
             exchangeAndQueue: RabbitMqExchangeQueueConfiguration,
             channelSetup : (Channel) => Unit = { channel => Unit}
           )
           (
             implicit actorFactory:ActorRefFactory
           ) : RabbitQueueActions = new RabbitQueueActions(server, exchangeAndQueue, channelSetup)

}
