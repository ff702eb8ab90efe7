/*
 * Decides whether a stored session is processed now, skipped or deferred. validateSession rejects
 * sessions with no messages, user id 0, or a processed count at least the message count. It then
 * calls validateSessionMessages to check that message ids run unbroken from 0 to a message flagged
 * as last. An incomplete session is still processed when the triggering message is UnclosedSession
 * or a Requeue older than maxSessionDuration. None means process; Some carries the reason.
 */
package com.dalnorex.pipeline.processor.logic.flow

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.{SessionDetails, RecordingMessage}
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes._
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.ProcessingError._

import scala.concurrent.duration.{FiniteDuration, _}

object SessionValidation extends LazyLogger {

  /**
   * Only Requeue messages can expire; age is measured from createDateMillis against the current
   * wall clock.
   */
  def isExpired(sessionMessage: SessionMessage, maxSessionDuration: FiniteDuration): Boolean = {
    sessionMessage.messageType == SessionMessageType.Requeue &&
      (java.lang.System.currentTimeMillis() - sessionMessage.createDateMillis).millis > maxSessionDuration
  }

  def validateSessionMessages(sessionId: Long, messages: Traversable[RecordingMessage]): ProcessingError = {
    // Throws on an empty collection; validateSession rules that case out before calling.
    val lastMessage = messages.maxBy(_.messageId)
    // Ids 0, 1 and 3 give 3 + 1 - 3 = 1 missing. Duplicate ids can make the result negative, which
    // also falls to MissingMessages.
    val missingMessages = (lastMessage.messageId + 1) - messages.size

    missingMessages match {
      case 0 =>
        if (lastMessage.isLastMessage) {
          NoError
        } else {
          warn("Session is missing its last message. sid=" + sessionId)
          MissingLastMessage
        }
      case _ => MissingMessages
    }
  }
  /**
   * Validate session and log if there are any missing messages
    *
    * @param sessionMessage Message Info
   * @param sessionDetails Session as retrieved from storage
   * @param maxSessionDuration Age after which a requeued session is processed despite missing messages
   * @return None if the session should be processed, otherwise the processing error
   */
  def validateSession(sessionMessage: SessionMessage, sessionDetails: SessionDetails, maxSessionDuration:FiniteDuration): Option[ProcessingError] = {

    sessionDetails match {
      case SessionDetails(metadata, messages: Traversable[RecordingMessage]) if messages.isEmpty =>
        error(s"Session is invalid (No Messages)", "EmptyDataMessages", "sid=" + metadata.sessionId)

        Some(EmptyDataMessages)

      case SessionDetails(metadata, messages: Traversable[RecordingMessage]) if metadata.userId == 0 =>
        error(s"Session is invalid (uid 0)", "InvalidUserId", "sid=" + metadata.sessionId)

        Some(InvalidUserId)

      // A processed count of at least the stored message count means nothing new has arrived since
      // the last run.
      case SessionDetails(metadata, messages: Traversable[RecordingMessage]) if metadata.processedMessagesCount >= messages.size =>
        info(s"Session was already processed. Skipping processing. sid=${metadata.sessionId}")

        Some(AlreadyProcessed)

      case SessionDetails(metadata, messages: Traversable[RecordingMessage]) =>
        validateSessionMessages(metadata.sessionId, messages) match {
          case NoError => None
          // An unclosed session is processed with whatever messages it has, whatever error the
          // check found.
          case error @ _ if sessionMessage.messageType == SessionMessageType.UnclosedSession =>
            info(s"Session is unclosed ($error). Processing it now. sid=${sessionMessage.sessionId}")

            None
          case error @ (MissingMessages | MissingLastMessage) if isExpired(sessionMessage, maxSessionDuration) =>
            warn(s"Session has missing messages and it was already in lagging queue. Processing it anyway. sid=${sessionMessage.sessionId}")

            None
          // Both kinds of gap are reported as MissingMessages, so the caller never receives
          // MissingLastMessage.
          case MissingMessages | MissingLastMessage =>
            debug(s"Session has missing messages. Sending it to lagging queue. sid=${sessionMessage.sessionId}")

            Some(MissingMessages)
          case error @ _ =>
            this.error(s"Validate session returned unexpected error result $error. This is a bug")

            Some(error)
        }
    }
  }
}
