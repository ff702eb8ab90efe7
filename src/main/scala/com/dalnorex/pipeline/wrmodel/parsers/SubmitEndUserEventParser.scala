/*
 * Gives the generic element-ID parser SubmitEndUserEvent as the concrete event type it produces.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitEndUserEvent

/**
 * Handles "ZN" from protocol version 13.
 */
@UserEventCode(codes = Array("ZN"))
@ValidFromVersion(version = 13)
class SubmitEndUserEventParser() extends EventWithElementIDParser[SubmitEndUserEvent] {

 /**
  * Each call builds a fresh object, so parsed events never share one.
  */
 override def Create(): SubmitEndUserEvent = {
  return new SubmitEndUserEvent()
 }
}
