/*
 * Mouse-down event that hands its point, button state and key state to the extended mouse base.
 */
package com.dalnorex.pipeline.wrmodel.events

import MouseButtonStateTypes._
import MouseKeyStateTypes._

/**
 * Sets the session type to MouseDown and the mouse type to Down.
 */
case class MouseDownSessionEvent(override val eventTime: Long, override val activeEventTime: Long, point: Point, override val mouseButtonStateType: MouseButtonStateTypes, override val mouseKeyStateType: MouseKeyStateTypes)
  extends MouseExtendedSessionEventBase(eventTime, activeEventTime, SessionEventTypes.MouseDown, point, MouseEventTypes.Down, mouseButtonStateType, mouseKeyStateType)
