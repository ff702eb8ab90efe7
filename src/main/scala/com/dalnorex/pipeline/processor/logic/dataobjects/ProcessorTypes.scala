/*
 * Holds the shared message and error vocabulary for the session driver and processor flows. It has
 * two integer-keyed enumerations, an internal session message that serializes itself to JSON, and
 * an external message that parses its date string back to a number. The date form the internal
 * message writes is the form the external one parses, once the JSON is decoded.
 */
package com.dalnorex.pipeline.processor.logic.dataobjects

import com.dalnorex.pipeline.common.metrics.MetricRegistryStub
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.SessionMessageType.SessionMessageType
import com.dalnorex.pipeline.processor.logic.flow.SessionMetrics

/**
 * Internal types
 */
object ProcessorTypes {

  /**
   * Internal use of message type in driver and processor flows
   */
  object SessionMessageType extends Enumeration {
    type SessionMessageType = Value
    val New = Value(0)
    val Requeue = Value(1)
    val EventTriggerForProcessing = Value(2)
    val UnclosedSession = Value(3)
  }

  /**
   * Processing error codes
   */
  object ProcessingError extends Enumeration {
    type ProcessingError = Value
    val NoError = Value(0)
    val Exception = Value(1)
    val NotFoundInStorage = Value(2)
    val EmptyDataMessages = Value(3)
    val InvalidUserId = Value(4)
    val ProcessingFailed = Value(5)
    /**
     * Id 6 is skipped, so Rejected is 7 and ProcessingError(6) throws NoSuchElementException
     * instead of returning a value.
     */
    val Rejected = Value(7)
    val InsufficientCredits = Value(8)
    val AlreadyProcessed = Value(9)
    val MissingLastMessage = Value(10)
    val MissingMessages = Value(11)
    val UndefinedProject = Value(12)
  }

  /**
   * Internal use liveSession Non-Processed message type
   */
  case class SessionMessage(sessionId: Long, projectId: Int, messageType: SessionMessageType, createDateMillis: Long, version: Long, deliveryTag: Long, sessionMetrics: SessionMetrics = new SessionMetrics(MetricRegistryStub), originalSessionId: Long = 0, originalProjectId: Int = 0) {
    def toLiveSessionMessageAsJson: String = {
      // An originalSessionId of 0 means there is no original, so both original fields are left
      // out; otherwise both are appended, even when originalProjectId is 0.
      val originals = if (originalSessionId == 0) "" else s""","OriginalSessionId":$originalSessionId,"OriginalProjectId":$originalProjectId"""
      // The s-interpolator turns each doubled backslash into one, so a createDateMillis of 1500 is
      // written as \/Date(1500)\/, which JSON-decodes to /Date(1500)/; messageType is written by
      // its name, for example "Requeue".
      s"""{"LiveSessionId":$sessionId,"ProjectId":$projectId,"MessageType":"$messageType","MessageCreateDate":"\\/Date($createDateMillis)\\/","Version":$version$originals}"""
    }
  }

  /**
   * External use liveSession Non-Processed message type
   */
  case class LiveSessionMessage(LiveSessionId: Long, ProjectId: Int, MessageType: String, MessageCreateDate: String, Version: Int = 0, OriginalSessionId: Long = 0, OriginalProjectId: Int = 0) {
    /**
     * Expects the decoded /Date(n)/ form: dropping the six-character prefix and the trailing )/
     * turns /Date(1500)/ into 1500, while a shorter or non-numeric string throws during
     * construction.
     */
    val createDateMillis: Long = MessageCreateDate.substring(6, MessageCreateDate.length - 2).toLong
  }
}
