/*
 * Adds Akka Streams helpers for elements that carry a session id, message context and metadata
 * next to a Try payload, so each step only touches successful payloads. The factory objects start
 * a flow over SessionElement and hand off to the FlowExtras map methods, which copy each element
 * with a transformed payload.
 */
package com.dalnorex.pipeline.processor.logic.flow

import akka.stream.scaladsl.Flow

import com.dalnorex.pipeline.processor.logic.calculation.MetadataContainer
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.SessionMessage

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object FlowImplicits {

  /**
   * Keeping payload as a Try lets one element's error flow downstream instead of failing the
   * stream.
   */
  case class SessionElement[T](sessionId: Long, context: SessionMessage, metadata: MetadataContainer, payload: Try[T])

  object SessionProcessingFlow {
    def apply[I, O](block: (I) ⇒ O) = Flow[SessionElement[I]].mapElement(block)
  }

  object SessionProcessingFlowWithContext {
    def apply[I, O](block: (SessionMessage, I) ⇒ O) = Flow[SessionElement[I]].mapElementWithContext(block)
  }

  object SessionProcessingFlowWithElement {
    def apply[I, O](block: (SessionElement[I], I) ⇒ O) = Flow[SessionElement[I]].mapElementWithElement(block)
  }

  /**
   * Lets any flow emitting SessionElement call these methods directly, as the factory objects do.
   */
  final implicit class FlowExtras[-I, O, +M](val f: Flow[I, SessionElement[O], M]) extends AnyVal {

    /**
     * A block that throws yields a Failure payload because Try.map catches non-fatal exceptions;
     * the other fields are kept.
     */
    def mapElement[T](block: (O) ⇒ T) = f.map(element ⇒ element.copy(payload = element.payload.map(block)))

    def mapElementWithContext[T](block: (SessionMessage, O) ⇒ T): Flow[I, SessionElement[T], M] =
      f.map(element ⇒ element.copy(payload = element.payload.map(block(element.context, _))))

    def mapElementWithElement[T](block: (SessionElement[O], O) ⇒ T): Flow[I, SessionElement[T], M] =
      f.map(element ⇒ element.copy(payload = element.payload.map(payload ⇒ block(element, payload))))

    // A failed payload skips the block, and a failed future from the block becomes a Failure
    // payload, so errors travel with the element as in mapElement.
    def mapElementAsync[T](parallelism: Int)(block: (O) ⇒ Future[T]): Flow[I, SessionElement[T], M] = f.mapAsyncUnordered(parallelism){ element ⇒
      element.payload match {
        // Results leave in completion order, not input order.
        case Success(s) => block(s).map(u ⇒ element.copy(payload = Try(u))).recover { case e ⇒ element.copy(payload = Failure[T](e)) }
        case Failure(e) => Future.successful(element.copy(payload = Failure[T](e)))
      }
    }
  }

}
