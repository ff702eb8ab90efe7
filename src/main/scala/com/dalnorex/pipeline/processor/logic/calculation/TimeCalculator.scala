/*
 * Builds a TimeMetadata record for one session from its indexed session events, its session
 * details, the configured recording time zone and the current clock, then puts it back into the
 * metadata container. The calculate method reads both inputs from the container, so they must be
 * stored there before it runs. Epoch-millisecond instants become text in UTC and in the recording
 * zone, and any event that is absent yields zero. The private helpers find the first event of a
 * type through the implicit IndexedSessionEvents.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.wrmodel.events._
import org.joda.time.{DateTime, DateTimeZone}
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}

class TimeCalculator(configuration: Configuration) extends Calculator {

  final val datePattern = "yyyy-MM-dd HH:mm:ss.SSS"
  final val dateTimeFormat: DateTimeFormatter = DateTimeFormat.forPattern(datePattern)
  /**
   * The order of these types has no effect, because only the smallest time found among them is
   * kept.
   */
  final val timeSessionEvents = Array(SessionEventTypes.Unload, SessionEventTypes.Terminate, SessionEventTypes.Stop)

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    // Marking this implicit lets firstEventTime and firstTimeSessionEventTotalMillis receive it
    // without passing it each time.
    implicit val indexedEvents = metadataContainer[IndexedSessionEvents]
    val recordingTimeZoneId: String = configuration("Processor", "RecordingTimeZoneInfo")
    // DateTimeZone.forID throws on an unrecognised ID, and that stops the whole calculation.
    val recordingTimeZone = DateTimeZone.forID(recordingTimeZoneId)
    // The clock is read once, so the UTC and zoned processing strings show the same instant.
    val processingTimeUtc = java.lang.System.currentTimeMillis()

    val sessionDetails = metadataContainer[SessionsRepositoryDefs.SessionDetails]
    val clientRecordingDateTime: Long = indexedEvents.initializationSessionEvent.map(e => e.initializationTime).getOrElse(0L)
    // With no messages this is zero, so both client strings come out empty and the epoch second is
    // zero.
    val clientRecordingDateTimeUtc: Long = sessionDetails.messages.headOption.map(_.createDateMillis).getOrElse(0L)
    // getEpochSecond rounds down, so 1,700 ms gives 1.
    val recordingStartTimeEpochSecond = java.time.Instant.ofEpochMilli(clientRecordingDateTimeUtc).getEpochSecond
    // Subtracts the initialization event's offset from the first message's time: 1,000,000 minus
    // 2,500 gives 997,500.
    val recordingJsDateTimeInMilliseconds = clientRecordingDateTimeUtc - indexedEvents.initializationSessionEvent.map(e => e.eventTime).getOrElse(0L)
    // Without an Unload, Terminate or Stop event, as in a session still in progress, this is zero.
    val timeOfStartSessionTerminationInMilliseconds = timeSessionEvents.flatMap(firstTimeSessionEventTotalMillis).reduceOption(_ min _).getOrElse(0L)

    val result = TimeMetadata(
      processingDateTimeUtc = toDateTimeFormat(processingTimeUtc),
      processingDateTimeZone = toDateTimeFormat(processingTimeUtc, recordingTimeZone),
      clientRecordingDateTimeInMilliseconds = clientRecordingDateTime,
      clientRecordingDateTimeUtc = toDateTimeFormat(clientRecordingDateTimeUtc),
      clientRecordingDateTimeZone = toDateTimeFormat(clientRecordingDateTimeUtc, recordingTimeZone),
      recordingDate = recordingJsDateTimeInMilliseconds,
      recordingStartingTimeInUnixFormat = recordingStartTimeEpochSecond,
      recordingTimeLength = indexedEvents.maxSessionEventTime,
      timeOfDOMLoadInMilliseconds = firstEventTime(SessionEventTypes.DOMLoad),
      timeOfInitializeInMilliseconds = indexedEvents.initializationSessionEvent.map(e => e.eventTime).getOrElse(0L),
      timeOfLoadInMilliseconds = (for {sle <- indexedEvents.loadSessionEvent} yield sle.eventTime).getOrElse(0L),
      timeOfStartInMilliseconds = firstEventTime(SessionEventTypes.Start),
      timeOfStartSessionTerminationInMilliseconds = timeOfStartSessionTerminationInMilliseconds,
      timeOfFirstClick = indexedEvents.clickEvents.headOption.map(e => e.eventTime).getOrElse(0L),
      timeOfUnloadInMilliseconds = firstEventTime(SessionEventTypes.Unload),
      clientTimeZone = indexedEvents.initializationSessionEvent.map(e => normalizeZone(e.clientTimeZone)).getOrElse(0))
    metadataContainer.put(result)
  }

  /**
   * Zero stands for a missing instant and prints as an empty string, so a real zero instant is
   * never formatted.
   */
  private def toDateTimeFormat(epochMillis: Long, zoneId: DateTimeZone = DateTimeZone.UTC): String = {
    epochMillis match {
      case 0L => ""
      case _ =>
        val dateTimeWithZone = new DateTime(epochMillis, zoneId)
        dateTimeFormat.print(dateTimeWithZone)
    }
  }

  // Converts hours to minutes, capped at Short.MaxValue
  private def normalizeZone(timeZone: Double): Int = Math.min(timeZone * 60, Short.MaxValue).round.toInt

  /**
   * Returns the eventTime of the first event of this type, or zero when there is none.
   */
  private def firstEventTime(eventType: SessionEventTypes.EventType)(implicit indexedEvents: IndexedSessionEvents): Long = indexedEvents.tryGetFirstSessionEvent[SessionEventBase](eventType).map(e => e.eventTime).getOrElse(0L)

  /**
   * Returns None when there is no such event, so the flatMap in calculate drops it. Otherwise the
   * fractional TotalMilliseconds is truncated to a Long.
   */
  private def firstTimeSessionEventTotalMillis(eventType: SessionEventTypes.EventType)(implicit indexedEvents: IndexedSessionEvents): Option[Long] = indexedEvents.tryGetFirstSessionEvent[TimeSessionEventBase](eventType).map(e => e.time.TotalMilliseconds.toLong)

  override val calculatedType: Class[_] = classOf[TimeMetadata]
}
