/*
 * Records a link element by id and url. It converts either into a versioned link schema record
 * through createWithTime or, via ModelParser, into a link session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents
import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.DOMLinkElementSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class LinkUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var elementId: Int = 0
  var url: String = ""

  /**
   * Id and url are copied unchanged, so an event that was never filled in yields id 0 and an empty
   * url.
   */
  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = createWithTime[LinkUserEventTypeV11](() => new LinkUserEventTypeV11())
    userEvent.id = this.elementId
    userEvent.url = this.url
    userEvent
  }

  override def convertToSessionEvent: DOMLinkElementSessionEvent = {
    ModelParser.parseLinkUserEvent(this)
  }

}
