/*
 * Records a submit success for a DOM element; unlike a Submit event, it carries no url.
 */
package com.dalnorex.pipeline.wrmodel.events

case class SubmitSuccessSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val domElementId: Int)
  extends DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.SubmitSuccess, domElementId)
