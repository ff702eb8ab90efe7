/*
 * Declares an Akka Streams actor publisher of Configuration elements, built with a Guice injector.
 */
package com.dalnorex.pipeline.processor.host

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration

class ConfigurationPublisherActor(injector: com.google.inject.Injector) extends akka.stream.actor.ActorPublisher[Configuration] {
  override def receive: Receive = ???
}
