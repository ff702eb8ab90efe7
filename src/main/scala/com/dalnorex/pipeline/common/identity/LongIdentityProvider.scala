package com.dalnorex.pipeline.common.identity

/**
 * Ids carry their creation time: the upper 42 bits, read unsigned, are the milliseconds since
 * 2015-01-01T00:00:00Z, the lower 22 bits tell apart the ids made in the same millisecond.
 */
object LongIdentityProvider {
  val EpochMillis = 1420070400000L
  val TimeShift = 22

  def toUtcTimeMillis(id: Long): Long = (id >>> TimeShift) + EpochMillis
}
