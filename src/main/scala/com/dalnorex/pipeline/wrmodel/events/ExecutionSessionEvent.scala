/*
 * Carries an execution code under the Execution type; streamId starts as None and stays
 * reassignable after construction.
 */
package com.dalnorex.pipeline.wrmodel.events

class ExecutionSessionEvent(override val eventTime: Long, override val activeEventTime: Long, val executionCode: String, var streamId : Option[Int] = None)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Execution)
