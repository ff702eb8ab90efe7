/*
 * Base for user events that carry a 64-bit checksum, which stays zero until it is assigned.
 */
package com.dalnorex.pipeline.wrmodel.userevents

abstract class ChecksumUserEvent extends CTUserEvent {
  var checksum: Long = _
}
