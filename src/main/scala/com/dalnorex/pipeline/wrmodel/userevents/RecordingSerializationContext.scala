/*
 * Holds the protocol version, the sensitivity flag and the indexed source events that are handed
 * to the convert methods.
 */
package com.dalnorex.pipeline.wrmodel.userevents

class RecordingSerializationContext(protocolVersion: Int, expectAllSensitive: Boolean, sourceEvents: IndexedWREventList) {
  var ProtocolVersion: Int = protocolVersion
  var ExpectAllSensitive : Boolean = expectAllSensitive
  var SourceEvents : IndexedWREventList = sourceEvents
}
