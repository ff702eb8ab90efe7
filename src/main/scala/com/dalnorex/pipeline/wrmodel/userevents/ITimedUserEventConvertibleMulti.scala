/*
 * Generic form of the multi-event contract. It narrows convert to return a sequence of one
 * specific schema type.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema.TimedUserEventType

trait ITimedUserEventConvertibleMulti[TUserEventType <: TimedUserEventType] extends  ITimedUserEventConvertibleMultiBase {
  override def convert(context: RecordingSerializationContext): Traversable[TUserEventType];
}
