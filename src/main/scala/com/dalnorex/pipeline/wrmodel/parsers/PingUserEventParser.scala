/*
 * Maps the "r" ping code to a PingUserEvent that carries no data of its own.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.PingUserEvent

@UserEventCode(codes = Array("r"))
class PingUserEventParser  extends EventWithoutDataParser[PingUserEvent] {
  override def Create(): PingUserEvent =new PingUserEvent();
}
