/*
 * Models a session event for a DOM element whose position changed, forwarding each field unchanged
 * to the shared position-event base.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * The event type is fixed to DOMElementPositionChanged; it is the only base argument that differs
 * from DOMElementPositionSessionEvent.
 */
case class DOMElementPositionChangedSessionEvent(
  override val eventTime: Long,
  override val activeEventTime: Long,
  override val domElementId: Int,
  override val childDOMElementMetadataCollection: Traversable[DOMElementMetadata],
  override val gridPoint: Point,
  override val gridSize: Size,
  override val domElementPath: DOMElementPath,
  override val isFirstGridDeclaration: Boolean,
  override val isFirstPathDeclaration: Boolean
) extends DOMElementPositionSessionEventBase(
            eventTime,
            activeEventTime,
            SessionEventTypes.DOMElementPositionChanged,
            domElementId,
            childDOMElementMetadataCollection,
            gridPoint,
            gridSize,
            domElementPath,
            isFirstGridDeclaration,
            isFirstPathDeclaration)
