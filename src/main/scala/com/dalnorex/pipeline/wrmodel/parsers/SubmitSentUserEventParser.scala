/*
 * Plugs SubmitSentUserEvent into the generic element-ID parser as the type it builds.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitSentUserEvent

/**
 * Handles "ZF" from protocol version 13.
 */
@UserEventCode(codes = Array("ZF"))
@ValidFromVersion(version = 13)
class SubmitSentUserEventParser() extends EventWithElementIDParser[SubmitSentUserEvent] {
 /**
  * Creates a fresh SubmitSentUserEvent per call, so parsed events never share an object.
  */
 override def Create(): SubmitSentUserEvent = {
  return new SubmitSentUserEvent()
 }
}
