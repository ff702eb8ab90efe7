/*
 * Converts a tag event into a TagUserEventType record built by createWithTime, or into a
 * TagSessionEvent through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.TagSessionEvent

class TagUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var content: String = ""

    override def convert(context: RecordingSerializationContext): TimedUserEventType = {
      val userEvent = super.createWithTime[TagUserEventType] {
        () => new TagUserEventType()
      }

      // Text is an array, but this event always fills it with exactly one element, the content
      // string.
      userEvent.Text = Array[String](content)
      userEvent
    }

  override def convertToSessionEvent: TagSessionEvent = ModelParser.parseTagUserEvent(this)
  }
