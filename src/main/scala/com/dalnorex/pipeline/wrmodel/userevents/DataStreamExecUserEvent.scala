/*
 * Records the execution of a data stream identified by streamId. convert copies that id into a
 * time-stamped ExternExecUserEventType, and convertToSessionEvent builds a
 * DataStreamExecutionSessionEvent through the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.ExternExecUserEventType

class DataStreamExecUserEvent extends CTUserEvent with ITimedUserEventConvertible[ExternExecUserEventType] with IHasDataStreamID {
  override var streamId: Int = _

  def convert(context: RecordingSerializationContext): ExternExecUserEventType = {
    val userEvent = this.createWithTime(() => new ExternExecUserEventType)
    userEvent.streamId = this.streamId
    userEvent
  }

  override def convertToSessionEvent: DataStreamExecutionSessionEvent = ModelParser.parseDataStreamExecUserEvent(this)
}
