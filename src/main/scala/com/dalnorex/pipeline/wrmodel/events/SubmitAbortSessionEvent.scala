/*
 * A submit-abort session event: it passes its two times and element id to the base, with the type
 * fixed to SubmitAbort.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitAbortSessionEvent(override val eventTime: Long, override val activeEventTime: Long,  override val domElementId:Int
                                   ) extends DOMElementSessionEventBase(
  eventTime, activeEventTime, SessionEventTypes.SubmitAbort, domElementId) {
}
