/*
 * Parser for action code F. Checksum parsing comes from ChecksumUserEventParser, and this class
 * only supplies a new HCHKUserEvent.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import scala.collection.JavaConversions._

@UserEventCode(codes = Array("F"))
class HeadChecksumUserEventParser extends ChecksumUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.HCHKUserEvent]
{
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.HCHKUserEvent = new com.dalnorex.pipeline.wrmodel.userevents.HCHKUserEvent()
}
