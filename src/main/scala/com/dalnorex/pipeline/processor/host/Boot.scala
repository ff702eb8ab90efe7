/*
 * Starts the processor service. A Guice injector supplies the actor system and metric registry,
 * and metrics start first. MainActor is then created with a ProcessorActorFactory that builds its
 * child actors. A JVM shutdown hook asks MainActor to stop, waits a configured number of seconds,
 * and stops metrics whatever the outcome.
 */
package com.dalnorex.pipeline.processor.host

import akka.actor._
import akka.pattern._
import com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import com.google.inject.Guice
import com.typesafe.config.ConfigFactory
import net.codingwell.scalaguice.InjectorExtensions._
import org.slf4j.LoggerFactory

import scala.concurrent._
import scala.concurrent.duration._

object Boot {
  def main(args: Array[String]) {
    val logger = LoggerFactory.getLogger(Boot.getClass)
    logger.info("Processor service is starting up")
    val injector = Guice.createInjector(new ProcessorModule())
    val system = injector.instance[ActorSystem]

    val metricRegistry = injector.instance[AbstractMetricRegistry]
    metricRegistry.start()

    // Declared implicit so that the ProcessorActorFactory constructor picks it up as its
    // ExecutionContext for blocking work. The lookup fails at startup if this dispatcher is not
    // configured.
    implicit val longBlockingIoContext = system.dispatchers.lookup("processor.contexts.long-blocking-io")

    val actorFactory = new ProcessorActorFactory(injector)
    val mainActor = system.actorOf(Props(classOf[MainActor], injector, actorFactory), MainActor.name)

    sys.addShutdownHook({
      logger.info("Service is shutting down")

      try {
        val shutdownTimeout = ConfigFactory.load().getInt("processor.shutdown-timeout-sec")
        // gracefulStop sends the shutdown request and waits for MainActor to stop itself. Await
        // allows one second more, so gracefulStop's own timeout normally fires first. Either
        // failure lands in the catch.
        Await.result(gracefulStop(mainActor, shutdownTimeout seconds, MainActor.ShutdownRequest), (shutdownTimeout + 1) seconds)

      } catch {
        case (_: Throwable) => logger.warn("MainActor didn't stop in a timely manner")

      } finally {
        // This sits in finally so that metrics stop even when the wait times out or the timeout
        // key is missing.
        metricRegistry.stop()
      }

      logger.info("Done shutting down.")
    })
  }

}
