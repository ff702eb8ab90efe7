/*
 * Session event recording a right-click on a DOM element, identified by an integer element id.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Reuses the clicked-event base and fixes the type tag to DOMElementRightClicked, so callers
 * cannot set it.
 */
case class DOMElementRightClickedSessionEvent(/* default params */
  override val eventTime: Long, 
  override val activeEventTime: Long,
  /* specific params */
  override val domElementId: Int
)
  extends DOMElementClickedSessionEventBase(eventTime, activeEventTime, SessionEventTypes.DOMElementRightClicked, domElementId)
