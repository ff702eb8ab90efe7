/*
 * A submit-failure session event: it passes its two times and element id to the base, with the
 * type fixed to SubmitFailure.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitFailureSessionEvent(override val eventTime: Long, override val activeEventTime: Long,  override val domElementId:Int
                                     ) extends DOMElementSessionEventBase(
  eventTime, activeEventTime, SessionEventTypes.SubmitFailure, domElementId) {
}
