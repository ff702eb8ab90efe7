/*
 * Carries free-text content as a session event typed Note.
 */
package com.dalnorex.pipeline.wrmodel.events

case class NoteSessionEvent(override val eventTime:Long,override val activeEventTime:Long,  content:String) extends SessionEventBase(eventTime,activeEventTime, SessionEventTypes.Note){}
