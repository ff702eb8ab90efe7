package com.dalnorex.pipeline.testkit

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.rabbitmq.client.{Channel, ConnectionFactory}

/**
 * Declares the exchanges and queues that the configuration names, since the program declares
 * none. Run by bin/start, and by the tests that need the queues.
 */
object Queues {
  val Instances = Seq("PreProcess", "PostProcessing", "LaggingSessions")

  def withChannel[T](config: Configuration)(f: Channel => T): T = {
    val factory = new ConnectionFactory()
    factory.setHost(config("PreProcess", "RabbitMQHost"))
    factory.setPort(config("PreProcess", "RabbitMQPort").toInt)
    val connection = factory.newConnection()
    try f(connection.createChannel()) finally connection.close()
  }

  def declare(config: Configuration): Unit = withChannel(config) { channel =>
    Instances.foreach { instance =>
      val queue = config(instance, "RabbitMQQueueName")
      val exchange = config(instance, "RabbitMQExchangeName")
      channel.exchangeDeclare(exchange, "direct", true)
      channel.queueDeclare(queue, true, false, false, null)
      channel.queueBind(queue, exchange, config(instance, "RabbitMQRoutingKey"))
    }
  }

  def main(args: Array[String]): Unit = declare(TestConfig.fromCsv())
}
