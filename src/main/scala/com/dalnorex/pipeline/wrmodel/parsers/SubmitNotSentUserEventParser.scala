/*
 * Binds the annotated code to SubmitAbortedUserEvent, although the class name says NotSent.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitAbortedUserEvent

/**
 * Code "ZG" yields a SubmitAbortedUserEvent.
 */
@UserEventCode(codes = Array("ZG"))
@ValidFromVersion(version = 13)
class SubmitNotSentUserEventParser() extends EventWithElementIDParser[SubmitAbortedUserEvent] {

 /**
  * Returns a new event object every call, so no instance is reused across parses.
  */
 override def Create(): SubmitAbortedUserEvent = {
  return new SubmitAbortedUserEvent()
 }
}
