/*
 * A scroll event whose direction decides which timed record convert builds: an X record with the
 * distance in x, or a Y record with it in y. ModelParser maps the event to a session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.ScrollSessionEventBase
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class ScrollUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {

  /**
   * Compared against ScrollUserEvent_ScrollingDirection.X and Y; a value matching neither leaves
   * userEvent null.
   */
  var direction : Int = 0

  var scrollingDistance: Int = 0

  // Returns null for an unknown direction
  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    var userEvent: TimedUserEventType = null

    direction match {
      case ScrollUserEvent_ScrollingDirection.X => {
        // createWithTime returns the base type, so the cast is needed to set the axis-specific
        // distance field.
        userEvent = super.createWithTime(() => new ScrollXUserEventType())
        userEvent.asInstanceOf[ScrollXUserEventType].x = scrollingDistance
      }
      case ScrollUserEvent_ScrollingDirection.Y => {
        userEvent = super.createWithTime(() => new ScrollYUserEventType())
        userEvent.asInstanceOf[ScrollYUserEventType].y = scrollingDistance;
      }
      case _ =>
    }
    userEvent
  }

  override def convertToSessionEvent: ScrollSessionEventBase = {
    ModelParser.parseScrollUserEvent(this)
  }

}
