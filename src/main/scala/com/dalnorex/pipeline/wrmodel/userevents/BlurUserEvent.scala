/*
 * Converts a blur user event into a timed BlurUserEventTypeV11 record or, through ModelParser,
 * into a BlurSessionEvent.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._

class BlurUserEvent extends CTUserEvent with ITimedUserEventConvertible[BlurUserEventTypeV11] {
  def convert(context: RecordingSerializationContext): BlurUserEventTypeV11 = {
    // The record gets nothing beyond what createWithTime fills in.
    super.createWithTime { () => new BlurUserEventTypeV11() }
  }
  override def convertToSessionEvent: BlurSessionEvent = ModelParser.parseBlurUserEvent(this)
}
