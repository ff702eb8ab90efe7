/*
 * Contract for events that serialize to a single timed schema event. convert may throw
 * SensitiveKeysRecordedException.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.exceptions.SensitiveKeysRecordedException
import com.dalnorex.pipeline.wrmodel.schema.TimedUserEventType

trait ITimedUserEventConvertibleBase {
   @throws(classOf[SensitiveKeysRecordedException])
   def convert(context: RecordingSerializationContext) : TimedUserEventType
}
