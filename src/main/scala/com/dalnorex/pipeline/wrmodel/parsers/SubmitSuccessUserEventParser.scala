/*
 * Gives the shared element-ID parsing base class SubmitSuccessUserEvent as its concrete output
 * type.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitSuccessUserEvent

/**
 * Handles "ZH" from protocol version 13.
 */
@UserEventCode(codes = Array("ZH"))
@ValidFromVersion(version = 13)
class SubmitSuccessUserEventParser() extends EventWithElementIDParser[SubmitSuccessUserEvent] {

 /**
  * A new object on every call keeps each parsed success event separate.
  */
 override def Create(): SubmitSuccessUserEvent = {
  return new SubmitSuccessUserEvent()
 }
}
