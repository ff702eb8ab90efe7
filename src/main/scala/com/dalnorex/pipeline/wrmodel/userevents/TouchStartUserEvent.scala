/*
 * Converts a touch-start event into a TouchStartUserEventType record, or into a
 * TouchStartSessionEvent via ModelParser, after createWithTime builds the base record.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.TouchStartSessionEvent

class TouchStartUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  /**
   * Each of these five Int fields is 0 until assigned, and an unset 0 is copied into the record as
   * is.
   */
  var elementId: Int = _
  var touchId: Int = _
  var touchCount: Int = _
  var x: Int = _
  var y: Int = _
  
  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[TouchStartUserEventType] {
      () => new TouchStartUserEventType()
    }

    // The record uses other names: elementId becomes eid, touchCount touchcount and touchId
    // touchid, while x and y keep theirs.
    userEvent.eid = elementId
    userEvent.touchcount = touchCount
    userEvent.touchid = touchId
    userEvent.x = x
    userEvent.y = y
    userEvent
  }

  override def convertToSessionEvent: TouchStartSessionEvent = ModelParser.parseTouchStartUserEvent(this)
}
