/*
 * Parses action code G by reading a checksum through ChecksumUserEventParser into a new
 * BCHKUserEvent.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.BCHKUserEvent

@UserEventCode(codes = Array("G"))
class BodyChecksumUserEventParser extends ChecksumUserEventParser[BCHKUserEvent] {
  override def Create(): BCHKUserEvent = new BCHKUserEvent()
}
