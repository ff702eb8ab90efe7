/*
 * Records a new orientation as a session event typed OrientationChange.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Orientation is stored as the given Int, with no range check.
 */
case class OrientationChangeSessionEvent(override val eventTime:Long,override val activeEventTime:Long, orientation:Int) extends SessionEventBase(eventTime,activeEventTime, SessionEventTypes.OrientationChange){}
