/*
 * Builds a SubmitMetadata from the session's indexed events: the number of submit events, and
 * whether a submit result on element 0 came no later than the first submit. calculate calls the
 * helper once for failures and, only when none matched, once for successes.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.wrmodel.events._

case class SubmitMetadata(submitSessionEventCount: Int, previousSubmitIndication: Boolean)

class SubmitCalculator extends Calculator {
  override val calculatedType: Class[_] = classOf[SubmitMetadata]

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val indexedEvents = metadataContainer[IndexedSessionEvents]
    val submitEvents: Traversable[SubmitSessionEvent] =
      indexedEvents.getEventsByType[SubmitSessionEvent](SessionEventTypes.Submit)

    // True only when a matching success event exists and no matching failure event does.
    val previousSubmitIndication: Boolean = if (!tryGetPreviousSubmitIndication(indexedEvents,
      submitEvents.headOption, submitSuccess = false))
      tryGetPreviousSubmitIndication(indexedEvents, submitEvents.headOption, submitSuccess = true)
    else false

    metadataContainer.put(
      SubmitMetadata(submitEvents.size, previousSubmitIndication)
    )
  }

  def tryGetPreviousSubmitIndication(indexedEvents: IndexedSessionEvents,
      firstSubmitEvent: Option[SubmitSessionEvent], submitSuccess:Boolean): Boolean = {
    val eventType = if(submitSuccess)
      SessionEventTypes.SubmitSuccess
    else
      SessionEventTypes.SubmitFailure
    // looks for a result event on element 0 that happened no later than the first submit
    val previousSubmitIndicationLocal = indexedEvents.getEventsByType[DOMElementSessionEventBase](eventType).exists(
      e => e.domElementId == 0 && firstSubmitEvent.forall(e.eventTime <= _.eventTime)
    )
    // The failure check returns the negated match, so the negated call in calculate means a
    // failure was found.
    if(submitSuccess)
      previousSubmitIndicationLocal
    else
      !previousSubmitIndicationLocal
  }
}
