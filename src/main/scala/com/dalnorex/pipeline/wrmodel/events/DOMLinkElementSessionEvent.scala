/*
 * Session event for a DOM element that also carries a link URL string alongside the element id.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Only linkUrl is new; the other fields override the base.
 */
case class DOMLinkElementSessionEvent(/* default params */
  override val eventTime: Long, 
  override val activeEventTime: Long,
  /* specific params */
  override val domElementId: Int,
  linkUrl: String
)
  extends DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.DOMLinkElement, domElementId)
