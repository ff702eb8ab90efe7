/*
 * A submit-end session event: it passes its two times and element id to the base, with the type
 * fixed to SubmitEnd.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitEndSessionEvent(override val eventTime: Long, override val activeEventTime: Long,  override val domElementId:Int
                                 ) extends DOMElementSessionEventBase(
  eventTime, activeEventTime, SessionEventTypes.SubmitEnd, domElementId) {
}
