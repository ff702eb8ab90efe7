/*
 * Session event tagged BodyChecksum, passing its checksum and both timestamps to the shared
 * checksum base class.
 */
package com.dalnorex.pipeline.wrmodel.events

case class BodyChecksumSessionEvent (
    override val eventTime: Long,
    override val activeEventTime: Long,
    override val checksum: Long)
  extends ChecksumSessionEventBase (eventTime, activeEventTime, SessionEventTypes.BodyChecksum, checksum) {
}
