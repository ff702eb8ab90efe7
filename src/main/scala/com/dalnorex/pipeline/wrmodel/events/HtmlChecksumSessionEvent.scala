package com.dalnorex.pipeline.wrmodel.events

/** HTML Checksum event (value denoting the checksum of the html).
  *
  * @constructor  Creates a html checksum event.
  * @param eventTime  The original time of the event.
  * @param activeEventTime  The active time of the event.
  * @param checksum  The checksum value.
  */
case class HtmlChecksumSessionEvent(override val eventTime: Long, override val activeEventTime: Long, checksum: Long)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.HtmlChecksum)
