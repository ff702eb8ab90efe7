/*
 * Holds the timing values that TimeCalculator computes for one session as one immutable record.
 */
package com.dalnorex.pipeline.processor.logic.calculation

/**
 * Each String field is empty when its source instant is zero. Each Long event time is zero when
 * its event is absent. clientTimeZone holds minutes.
 */
case class TimeMetadata(
                         processingDateTimeUtc: String,
                         processingDateTimeZone: String,
                         clientRecordingDateTimeInMilliseconds: Long,
                         clientRecordingDateTimeUtc: String,
                         clientRecordingDateTimeZone: String,
                         recordingDate: Long,
                         recordingStartingTimeInUnixFormat: Long,
                         recordingTimeLength: Long,
                         timeOfDOMLoadInMilliseconds: Long,
                         timeOfInitializeInMilliseconds: Long,
                         timeOfLoadInMilliseconds: Long,
                         timeOfStartInMilliseconds: Long,
                         timeOfStartSessionTerminationInMilliseconds: Long,
                         timeOfFirstClick: Long,
                         timeOfUnloadInMilliseconds: Long,
                         clientTimeZone: Int
                       )
