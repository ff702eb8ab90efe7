/*
 * Records a submit on a DOM element, with its type fixed to Submit and a url string added.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val domElementId: Int, url: String)
  extends DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.Submit, domElementId)
