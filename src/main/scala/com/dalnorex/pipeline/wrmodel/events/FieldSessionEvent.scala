package com.dalnorex.pipeline.wrmodel.events

/** Field event (value entered into an html input element).
  *
  * @constructor  Creates a field event.
  * @param eventTime  The original time of the event.
  * @param activeEventTime  The active time of the event.
  * @param fieldName  The name of the field.
  * @param fieldValue  The value of the field.
  */
case class FieldSessionEvent(override val eventTime: Long, override val activeEventTime: Long, fieldName: String, fieldValue: String)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Field)
