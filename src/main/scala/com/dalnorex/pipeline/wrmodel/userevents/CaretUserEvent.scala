/*
 * Holds a caret's start, end and length and converts them either into a time-stamped
 * CaretUserEventTypeV11, copying the three values unchanged into its s, e and l fields, or into a
 * session event through the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._

class CaretUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var start: Int = _
  var end: Int = _
  var length: Int = _

  def convert(context: RecordingSerializationContext): CaretUserEventTypeV11 = {
    val userEvent = this.createWithTime(() => new CaretUserEventTypeV11)
    userEvent.s = this.start
    userEvent.e = this.end
    userEvent.l = this.length
    userEvent
  }

  override def convertToSessionEvent: CaretSessionEvent = ModelParser.parseCaretUserEvent(this)

}
