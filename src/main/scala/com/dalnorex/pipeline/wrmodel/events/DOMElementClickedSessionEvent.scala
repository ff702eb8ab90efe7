package com.dalnorex.pipeline.wrmodel.events

/**
 * Describes that DOM element was clicked
 * @param domElementId Id of DOM element
 */
case class DOMElementClickedSessionEvent (
                                                  override val eventTime:Long,
                                                  override val activeEventTime:Long,
                                                  override val domElementId:Int) extends DOMElementClickedSessionEventBase(eventTime,activeEventTime, SessionEventTypes.DOMElementClicked, domElementId)
