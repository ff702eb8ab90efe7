/*
 * Marks a session stop by fixing the type to Stop and handing its TimeSpan to the time-carrying
 * base.
 */
package com.dalnorex.pipeline.wrmodel.events

import System._

case class StopSessionEvent(override val eventTime:Long,override val activeEventTime:Long,override val time: TimeSpan) extends TimeSessionEventBase(eventTime,activeEventTime,SessionEventTypes.Stop,time)
