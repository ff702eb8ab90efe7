/*
 * Narrows convert's return type, so an implementing event states the exact schema type it
 * produces.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema.TimedUserEventType

trait ITimedUserEventConvertible[TUserEventType <: TimedUserEventType] extends ITimedUserEventConvertibleBase {
   override def convert(context: RecordingSerializationContext) : TUserEventType
}
