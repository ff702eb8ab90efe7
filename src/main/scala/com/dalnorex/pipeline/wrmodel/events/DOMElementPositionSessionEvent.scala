/*
 * Models a session event reporting a DOM element's position, forwarding each field unchanged to
 * the shared position-event base.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Shares every field with DOMElementPositionChangedSessionEvent; only the fixed type passed to the
 * base, SessionEventTypes.DOMElementPosition, differs.
 */
case class DOMElementPositionSessionEvent(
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
            SessionEventTypes.DOMElementPosition,
            domElementId,
            childDOMElementMetadataCollection,
            gridPoint,
            gridSize,
            domElementPath,
            isFirstGridDeclaration,
            isFirstPathDeclaration)
