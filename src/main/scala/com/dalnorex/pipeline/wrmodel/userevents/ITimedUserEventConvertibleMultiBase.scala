/*
 * Contract for events that serialize to a sequence of timed schema events.
 */
package com.dalnorex.pipeline.wrmodel.userevents


import com.dalnorex.pipeline.wrmodel.schema.TimedUserEventType

trait ITimedUserEventConvertibleMultiBase {
  def convert(context: RecordingSerializationContext): Traversable[TimedUserEventType];
}
