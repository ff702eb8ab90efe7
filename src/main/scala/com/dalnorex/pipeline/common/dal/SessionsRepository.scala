package com.dalnorex.pipeline.common.dal

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs._

import scala.collection.Traversable
import scala.concurrent.Future
import scala.concurrent.duration.Duration
trait SessionsRepository {

  /**
    * Create a new session header
    *
    * @param session Session meta data
    * @return A Future which completes when the session initialization is completed
    */
  def initializeSession(session: SessionMetadata): Future[Unit]

  /**
    * Save a message to an existing session message list
    *
    * @param sessionId   Session Identifier
    * @param projectId   Project Identifier
    * @param messageId   Message Identifier
    * @param queryString Query string
    * @param body        Message Body
    * @return A Future which completes when the session message creation is completed
    */
  def createSessionData(sessionId: Long,
                        projectId: Int,
                        messageId: Int,
                        queryString: String,
                        body: Array[Byte]): Future[Unit]

  /**
    * Save the last message to an existing session's message list
    *
    * @param sessionId   Session Identifier
    * @param projectId   Project Identifier
    * @param messageId   Message Identifier
    * @param queryString Query string
    * @param body        Message Body
    * @return A Future with a boolean result indicating if the session update was successful
    */
  def createSessionDataLastMessage(sessionId: Long,
                                   projectId: Int,
                                   messageId: Int,
                                   queryString: String,
                                   body: Array[Byte]): Future[Boolean]

  /**
    * Get the list of sessions that belong to the given user
    *
    * @param userId User Identifier
    * @return A list of user sessions
    */
  def getUserSessions(userId: Long): Future[List[Long]]

  /**
    * Retreive the session details (metadata + recording messages)
    *
    * @param sessionId Session Identifier
    * @return The session details object
    */
  def getSessionDetails(sessionId: Long): Future[SessionDetails]

  /**
    * Delete an open session
    *
    * @param sessionId Session Identifier
    * @return A boolean result indicating if the session delete was successful
    */
  def deleteOpenSession(sessionId: Long): Future[Boolean]

  /**
    * Delete a session
    *
    * @param sessionId             Session Identifier
    * @param sessionMessagesCount  Number of messages which belong to this session
    * @param deletionDelay Allow to delay the deletion
    * @return A Future which completes when session deletion is completed
    */
  def deleteSession(sessionId: Long, sessionMessagesCount: Int = 0, deletionDelay: Duration = Duration.Undefined): Future[Unit]
}

object SessionsRepositoryDefs {

  /**
   * This has the same bit value as MessageFlags.Last.
   */
  final val dataFlagsLast = 0x01

  object ProtocolTypes {
    final val V15 = 15
    final val V16 = 16
  }

  object MessageFlags {
    /**
     * These are single bits meant to be OR-ed together. For example, Last | Recording = 0x101 =
     * 257.
     */
    final val Last             = 1 << 0
    final val Discard          = 1 << 1
    final val Reset            = 1 << 2
    final val XHR              = 1 << 3
    final val XDR              = 1 << 4
    final val DeflateCompression = 1 << 5
    final val BinaryData = 1 << 6
    final val Invalid    = 1 << 7
    final val Recording  = 1 << 8
  }

  /**
    *
    * Session metadata.
    *
    * @param sessionId Session Identifier
    * @param userId    User Identifier
    * @param projectId Project Identifier
    * @param subscriberId Subscriber Identifier
    * @param ipAddress     User IpAddress
    * @param userAgent     User Agent
    * @param processedMessagesCount Processed Messages Count
    */
  case class SessionMetadata(
                              sessionId: Long,
                              userId: Long,
                              projectId: Int,
                              subscriberId: Int,
                              ipAddress: String,
                              userAgent: String,
                              processedMessagesCount: Int = 0
                            )

  /**
    * Message with Body
    *
    * @param queryString      URL Query string that contains the meta data required for message processing
    * @param body             An array of Bytes contains the message body
    * @param createDateMillis Message creation time
    */
  case class RecordingMessageData(
                                   queryString: String,
                                   body: Array[Byte],
                                   createDateMillis: Long
                                 )

  /**
   * When createDateMillis is omitted, it is taken when the instance is built.
   */
  case class RecordingMessage(
                               messageId: Int,
                               dataFlags: Int,
                               streamId: Int,
                               streamMessageId: Int,
                               protocolVersion: Int,
                               queryString: String,
                               body: Array[Byte],
                               createDateMillis: Long = java.lang.System.currentTimeMillis
                             ) {
    /**
     * The Last flag ends the session only on stream 0. On other streams it is ignored here.
     */
    val isLastMessage: Boolean = (dataFlags & MessageFlags.Last) != 0 && streamId == 0
  }

  case class RecordingMessageGrouped(
                                      streamId: Int,
                                      recordingMessages: Traversable[RecordingMessage]
                                    )

  case class AddRecordingMessage(
                                  sessionId: Long,
                                  messageId: Int,
                                  projectId: Int,
                                  isLastMessage: Boolean,
                                  queryString: String,
                                  body: Array[Byte],
                                  processingRequired : Boolean)

  object RecordingMessageFactory {

    // Recording Message query parameters indexes
    private final val sessionIdIndex = 0
    /**
     * These are field positions after splitting on '&'. The session and project ids are read only
     * by createAddRecordingMessage.
     */
    private final val projectIdIndex = 1
    private final val versionIndex = 2
    private final val messageIdIndex = 3
    private final val streamIdIndex = 4
    private final val streamMessageIdIndex = 5
    private final val dataFlagsIndex = 6

    /**
     * createDateMillis defaults to the time of this call, not the time the message was received.
     */
    def apply(queryString: String, body: Array[Byte], createDateMillis : Long = java.lang.System.currentTimeMillis): RecordingMessage = {
      // The query string needs at least seven '&'-separated fields, or indexing throws
      // ArrayIndexOutOfBoundsException. A non-numeric id or flag field throws
      // NumberFormatException.
      val data = queryString.split('&')
      // Only the first character of the version field counts, read as an offset from 'a': "f"
      // gives 15 and "g" gives 16.
      val protocolVersion = 10 + (data(versionIndex).charAt(0) - 'a')
      val messageId = data(messageIdIndex).toInt
      val streamMessageId = data(streamMessageIdIndex).toInt
      val dataFlags = data(dataFlagsIndex).toInt
      val streamId = data(streamIdIndex).toInt
      RecordingMessage(messageId,
        dataFlags,
        streamId,
        streamMessageId,
        protocolVersion,
        queryString,
        body,
        createDateMillis)
    }

    /**
     * This keeps the stored creation time instead of stamping the current time.
     */
    def apply(msgData: RecordingMessageData): RecordingMessage = {
      RecordingMessageFactory(msgData.queryString, msgData.body, msgData.createDateMillis)
    }

    def createAddRecordingMessage(queryString: String, body: Array[Byte]): AddRecordingMessage = {
      // queryString layout: sessionId&projectId&version&messageId&streamId&streamMessageId&dataFlags&...

      val data = queryString.split('&')
      // The session id is parsed as a Long, so values beyond the Int range are accepted here.
      val sessionId = data(sessionIdIndex).toLong
      val projectId = data(projectIdIndex).toInt
      val messageId = data(messageIdIndex).toInt
      val dataFlags = data(dataFlagsIndex).toInt
      val streamId = data(streamIdIndex).toInt
      // Read as in apply: the first character of the version field, as an offset from 'a'.
      val protocolVersion = 10 + (data(versionIndex).charAt(0) - 'a')
      val isRecording = (dataFlags & MessageFlags.Recording) != 0
      // Same rule as RecordingMessage.isLastMessage. A Last flag on a non-zero stream does not end
      // the session.
      val isLastMessage = (dataFlags & MessageFlags.Last) != 0 && streamId == 0
      // Under V16 a last message needs processing only if it also carries the Recording flag.
      // Every other version processes any last message.
      val processingRequired = protocolVersion match {
        case ProtocolTypes.V16 => isLastMessage && isRecording
        case _ => isLastMessage
      }
      AddRecordingMessage(sessionId, messageId, projectId, isLastMessage, queryString, body, processingRequired)
    }
  }

  /**
    * Session Details Object (Metadata + Messages)
    *
    * @param metadata Session metadata
    * @param messages Session messages list
    */
  case class SessionDetails(
                             metadata: SessionMetadata,
                             messages: List[RecordingMessage]
                           ) {
    /**
     * An empty message list yields 0. Otherwise it yields the newest message creation time.
     */
    def lastUpdatedDateMillis: Long = if (messages.isEmpty) 0 else messages.map(_.createDateMillis).max
  }

}
