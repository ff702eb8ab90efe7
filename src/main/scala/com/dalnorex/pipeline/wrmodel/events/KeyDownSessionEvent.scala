/*
 * Represents a key press in a session, built on the shared key event base.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Both types are fixed here as KeyDown and Down, so callers never supply them.
 */
case class KeyDownSessionEvent( override val eventTime: Long, override val activeEventTime: Long,
                                override val keyModifierState: Set[KeyModifiersStateTypes.KeyModifierState],
                                override val keyCode: Int,
                                override val isCensored:Boolean   ) extends KeySessionEventBase(eventTime,activeEventTime,SessionEventTypes.KeyDown,KeyEventTypes.Down,keyModifierState,keyCode,isCensored)
