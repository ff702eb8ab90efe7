package com.dalnorex.pipeline.common.rabbitmq

import akka.actor.{Props, Actor, ActorRef}
import QueueActions._
import RabbitQueueActions._
import scala.concurrent.duration._
import com.dalnorex.pipeline.common.utils._
import com.rabbitmq.client.Channel

object RabbitMqClientActor{
  import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
  /**
   * Lets any ActorRef be used as QueueActions: each method only sends the matching message and
   * returns at once, so the actor carries out the queue operation later, one message at a time.
   */
  implicit class RichRabbitMqClientActor(val actorRef:ActorRef) extends QueueActions {
    override def ack(deliveryTag: Long): Unit = {
      actorRef ! Ack(deliveryTag)
    }
    override def consume(callback: (BasicDelivery) => Unit, disposableCallback: (Disposable) => Any): Unit = {
      actorRef ! Consume(callback, disposableCallback)
    }
    override def reject(deliveryTag: Long): Unit = {
      actorRef ! Reject(deliveryTag)
    }
    override def publish(bytes: Array[Byte]): Unit = {
      actorRef ! Publish(bytes)
    }
  }

  /**
   * Reads each setting under instanceName and hands them to the overload below; port, delay and
   * prefetch count are parsed with toInt, so a value that is not a whole number makes this throw,
   * and a delay of "5" becomes 5 seconds.
   */
  def props(instanceName: String, configuration: Configuration, channelSetup: Channel => Unit = NoChannelSetup): Props = {
    props(
      host              = configuration(instanceName, "RabbitMQHost"),
      port              = configuration(instanceName, "RabbitMQPort").toInt,
      username          = configuration(instanceName, "RabbitMQUsername"),
      password          = configuration(instanceName, "RabbitMQPassword"),
      virtualHost       = configuration(instanceName, "RabbitMQVirtualHost"),
      reconnectionDelay = configuration(instanceName, "RabbitMQReconnectionDelayInSeconds").toInt.seconds,
      queueName         = configuration(instanceName, "RabbitMQQueueName"),
      exchangeName      = configuration(instanceName, "RabbitMQExchangeName"),
      routingKey        = configuration(instanceName, "RabbitMQRoutingKey"),
      prefetchCount     = configuration(instanceName, "RabbitMQPrefetchCount").toInt,
      channelSetup      = channelSetup
    )
  }
  /**
   * Default channel setup, which leaves the channel unchanged.
   */
  def NoChannelSetup = (x: Channel) => {}
  def props(host:String,
            port:Int,
            username:String,
            password:String,
            virtualHost:String,
            reconnectionDelay:FiniteDuration,
            queueName:String,
            exchangeName:String,
            routingKey:String,
            prefetchCount:Int,
            channelSetup: Channel => Unit): Props =
  {
    // Props built from classOf finds the constructor by reflection, so these three arguments must
    // match the constructor's order and types; the default for channelSetup is not applied this
    // way, so all three are always passed.
    Props(classOf[RabbitMqClientActor],
      RabbitMqServerConfiguration(host, port, username, password, virtualHost, reconnectionDelay),
      RabbitMqExchangeQueueConfiguration(queueName, exchangeName, routingKey, prefetchCount),
      channelSetup
    )
  }
}
class RabbitMqClientActor(server: RabbitMqServerConfiguration,
                          exchangeAndQueue: RabbitMqExchangeQueueConfiguration,
                          channelSetup: Channel => Unit = (_: Channel) => {}) extends Actor {
  /**
   * Built once when the actor starts and given this actor's context, so every later message works
   * on the same queue actions.
   */
  val queueActions = RabbitQueueActions(
    server,
    exchangeAndQueue,
    channelSetup)(context)
  /**
   * an actor must implement the receive method,
   * this is where we handle all incoming messages
   */
  def receive = {
    // Messages are taken one at a time, so the calls on queueActions below never overlap; a
    // message of any other type matches no case and is left unhandled.
    case Publish(bytes) =>                                queueActions.publish(bytes)
    case Consume(deliveryCallback, disposableCallback) => queueActions.consume(deliveryCallback, disposableCallback)
    case Ack(deliveryTag) =>                              queueActions.ack(deliveryTag)
    case Reject(deliveryTag) =>                           queueActions.reject(deliveryTag)
  }
}
