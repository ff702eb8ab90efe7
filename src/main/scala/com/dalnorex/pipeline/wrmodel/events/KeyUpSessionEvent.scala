/*
 * Represents a key release in a session, built on the shared key event base.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Both types are fixed here as KeyUp and Up, so callers never supply them.
 */
case class KeyUpSessionEvent(   override val eventTime: Long, override val activeEventTime: Long,
                                override val keyModifierState: Set[KeyModifiersStateTypes.KeyModifierState],
                                override val keyCode: Int,
                                override val isCensored:Boolean) extends KeySessionEventBase(eventTime,activeEventTime,SessionEventTypes.KeyUp,KeyEventTypes.Up,keyModifierState,keyCode,isCensored)
