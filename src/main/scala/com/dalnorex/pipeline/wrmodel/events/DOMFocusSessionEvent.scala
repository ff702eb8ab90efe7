/*
 * Session event tagged DOMFocus for one DOM element, identified by an integer id.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * The type tag is fixed here, not passed in.
 */
case class DOMFocusSessionEvent(/* default params */
  override val eventTime: Long, 
  override val activeEventTime: Long,
  /* specific params */
  override val domElementId: Int
)
  extends DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.DOMFocus, domElementId)
