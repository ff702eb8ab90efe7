package com.dalnorex.pipeline.processor.host

import java.util.concurrent.ConcurrentHashMap

import akka.actor.{ActorRef, ActorRefFactory}
import org.slf4j.LoggerFactory

import scala.compat.java8.FunctionConverters._

trait ActorCreationFactory {
  /**
   * Shared cache of created actors by name. Entries are never removed here, so a name maps to one
   * ActorRef for the life of this instance.
   */
  val actors = new ConcurrentHashMap[String, ActorRef]()

  /**
    * Responsible for creating an actor
    * @param actorName unique name of actor to be created
    * @param context context for actor creation
    * @return a new ActorRef of desired actor
    */
  def createActor(actorName: String)(implicit context: ActorRefFactory) : ActorRef

  /**
    * Singleton actor get or create pattern. Very useful for patterns such router, shard coordinator, etc.
    * @param actorName the unique name of the actor to get or create
    * @param context context for actor creation
    * @return a singleton ActorRef of desired actor
    */
  def apply(actorName: String)(implicit context: ActorRefFactory) = singletonActor(actorName)

  /**
    * Singleton actor get or create pattern. Very useful for patterns such router, shard coordinator, etc.
    * @param actorName the unique name of the actor to get or create
    * @param context context for actor creation
    * @return a singleton ActorRef of desired actor
    */
  def singletonActor(actorName: String)(implicit context: ActorRefFactory) = {
    val createActorJava = asJavaFunction((name: String) => {
      LoggerFactory.getLogger(getClass).debug(s"ActorCreationSupport: Creating actor $name")
      createActor(name)
    })
    // computeIfAbsent creates at most once per name, even under concurrent calls. Later callers
    // get the cached ref whatever context they pass. If createActor throws, nothing is cached and
    // the exception propagates.
    actors.computeIfAbsent(actorName, createActorJava)
  }
}
