/*
 * Represents a MouseMove session event as an extended mouse event that carries a point plus button
 * and key states.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * The session type MouseMove and mouse type Move are fixed here, so callers never pass them.
 */
case class MouseMoveSessionEvent(override val eventTime: Long, override val activeEventTime: Long, point: Point, override val mouseButtonStateType: MouseButtonStateTypes.MouseButtonStateTypes, override val mouseKeyStateType: MouseKeyStateTypes.MouseKeyStateTypes) extends MouseExtendedSessionEventBase(eventTime, activeEventTime, SessionEventTypes.MouseMove, point, MouseEventTypes.Move, mouseButtonStateType, mouseKeyStateType)
