/*
 * A note event that holds free text. It converts either into a timed schema record, where the Text
 * array holds the content as its single entry, or through ModelParser into a note session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class NoteUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var content: String = ""
  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    var userEvent = super.createWithTime[NoteUserEventType](() => new NoteUserEventType())
    userEvent.Text = Array(content)
    userEvent
  }
  override def convertToSessionEvent: NoteSessionEvent = {
    ModelParser.parseNoteUserEvent(this)
  }

}
