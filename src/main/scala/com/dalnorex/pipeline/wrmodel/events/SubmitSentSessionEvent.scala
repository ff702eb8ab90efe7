/*
 * A submit-sent session event: it passes its two times and element id to the base, with the type
 * fixed to SubmitSent.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitSentSessionEvent(override val eventTime: Long, override val activeEventTime: Long,  override val domElementId:Int
                                  ) extends DOMElementSessionEventBase(
  eventTime, activeEventTime, SessionEventTypes.SubmitSent, domElementId) {
}
