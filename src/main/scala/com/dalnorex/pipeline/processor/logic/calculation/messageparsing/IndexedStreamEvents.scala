/*
 * Builds, once and lazily, a map from stream id to RecordingStream by pairing stream declarations
 * with recorded messages. Execution events become synthetic one-message streams with fresh ids,
 * and declared streams with no messages still get an entry with an empty list. Reading
 * recordingStreamsById writes each new id into its execution event as a side effect.
 */
package com.dalnorex.pipeline.processor.logic.calculation.messageparsing

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.RecordingMessage
import com.dalnorex.pipeline.wrmodel.events.{ExecutionSessionEvent, SessionEventTypes, StreamDeclarationSessionEvent, UploadStreamSessionEvent}

class IndexedStreamEvents(recordingMessages: Traversable[RecordingMessage], indexedSessionEvents: IndexedSessionEvents) {
  private def getRecordingStreamsById: Map[Int, RecordingStream] = {
    val streamDeclarationSessionEvents = indexedSessionEvents.getEventsByType[StreamDeclarationSessionEvent](SessionEventTypes.StreamDeclaration)
    val uploadStreamId = indexedSessionEvents.tryGetFirstSessionEvent[UploadStreamSessionEvent](SessionEventTypes.UploadStream).map(x => x.streamId)
    // Declarations for the upload stream are dropped, so any recorded messages on that stream form
    // a stream with no declaration.
    val streamDeclarationSessionEventsByStreamId = streamDeclarationSessionEvents.view.filter(e => ! uploadStreamId.contains(e.streamId)).map(s => s.streamId -> s).toMap

    // The highest id among the declared, uploaded and recorded streams; 0 when there is none, so
    // execution streams then begin at 1.
    var maxStreamId = {
      val streamIds: Iterable[Int] = streamDeclarationSessionEventsByStreamId.keys ++ uploadStreamId ++ recordingMessages.map(_.streamId)

      if (streamIds.isEmpty)
        0
      else
        streamIds.max
    }

    // Execution events become streams of their own, numbered after the highest stream id
    val execSessionEvents = indexedSessionEvents.getEventsByType[ExecutionSessionEvent](SessionEventTypes.Execution)
    // Example: declarations 1 and 2, upload stream 3 and messages on streams 2 and 5 give a
    // maximum of 5, so two execution events become streams 6 and 7.
    val execStreamMessages = execSessionEvents.map(e => {
      maxStreamId = maxStreamId + 1
      val streamId = maxStreamId
      e.streamId = Some(streamId)
      RecordingMessage(0, 0, streamId, 0, 0, "", e.executionCode.getBytes())
    })

    val recordingStreamsById = (recordingMessages ++ execStreamMessages).view.groupBy(m => m.streamId).map( n => {
      val streamId = n._1
      val messages = n._2

      streamId -> new RecordingStream(streamId, streamDeclarationSessionEventsByStreamId.get(streamId), messages)
    })

    // Only ids missing from the grouped map pass this filter, so the ++ below never replaces a
    // stream that has messages.
    val missingStreamsById = streamDeclarationSessionEventsByStreamId.view.filter(n => ! recordingStreamsById.contains(n._1)).map(n => {
      val streamId = n._1
      val streamDeclarationSessionEvent = n._2
      val messages = List[RecordingMessage]()
      ( streamId, new RecordingStream(streamId,  Some(streamDeclarationSessionEvent), messages) )
    })

    recordingStreamsById ++ missingStreamsById
  }

  lazy val recordingStreamsById: Map[Int, RecordingStream] = getRecordingStreamsById
}
