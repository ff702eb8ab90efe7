/*
 * Records a mouse button release at a point, along with the button and key states at that moment.
 */
package com.dalnorex.pipeline.wrmodel.events

import MouseButtonStateTypes._
import MouseKeyStateTypes._

/**
 * The session type is fixed to MouseUp and the mouse event type to Up, so callers supply only
 * times, point and states.
 */
case class MouseUpSessionEvent(override val eventTime:Long, override val activeEventTime:Long, point:Point, override val mouseButtonStateType:MouseButtonStateTypes, override val mouseKeyStateType:MouseKeyStateTypes)
  extends MouseExtendedSessionEventBase(eventTime, activeEventTime, SessionEventTypes.MouseUp, point, MouseEventTypes.Up, mouseButtonStateType,mouseKeyStateType )
