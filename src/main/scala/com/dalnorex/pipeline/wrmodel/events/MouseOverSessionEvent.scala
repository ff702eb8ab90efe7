/*
 * Represents a MouseOver session event whose domElementId stays here and never reaches the base
 * class.
 */
package com.dalnorex.pipeline.wrmodel.events

case class MouseOverSessionEvent(override val eventTime: Long, override val  activeEventTime: Long,  domElementId: Int) extends MouseSessionEventBase(eventTime, activeEventTime, SessionEventTypes.MouseOver)
