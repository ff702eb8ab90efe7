/*
 * Stores user sessions in Aerospike. initializeSession writes a metadata record keyed by session
 * id and appends that id to a per-user list. createSessionData writes each serialized message into
 * a map bin of a bucket record chosen by getSessionMessageKey; the first message also writes an
 * entry in the unprocessed set, which deleteOpenSession later removes. getSessionDetails walks
 * buckets 0, 1, 2 and so on until a bucket is missing or not full, and deleteSession deletes or
 * re-expires those same buckets. Each call reads namespace, expiry and bucket size from config,
 * while the companion object holds set and bin names, metric names, a fixed-config factory and the
 * protostuff codec.
 */
package com.dalnorex.pipeline.common.dal

import akka.agent.Agent
import com.aerospike.client._
import com.aerospike.client.policy.RecordExistsAction
import com.dalnorex.pipeline.common.aerospike.AerospikeError._
import com.dalnorex.pipeline.common.aerospike._
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs._
import com.dalnorex.pipeline.common.identity.LongIdentityProvider
import com.dalnorex.pipeline.common.metrics.{AbstractMetricRegistry, MetricRegistryStub}
import com.google.inject.Inject
import io.protostuff.{LinkedBuffer, ProtobufIOUtil}
import io.protostuff.runtime.RuntimeSchema

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration.Duration
import scala.concurrent.{Future, Promise}
import scala.util.control.NonFatal
import scala.util.{Failure, Success}

/**
  * Implements sessions repository using Aerospike. A session is kept in a session record (metadata and messages)
  * and its id is appended to the user's sessions record.
  */
class AerospikeSessionsRepository @Inject()(val config: ConfigurationDefinitions.Configuration,
                                            val client: AerospikeOperations,
                                            val metricRegistry: AbstractMetricRegistry = MetricRegistryStub)
    extends SessionsRepository
    with com.dalnorex.pipeline.common.utils.LazyLogger {

  import com.dalnorex.pipeline.common.utils.Implicits._

  /**
    * Saves a new user session
    */
  override def initializeSession(session: SessionMetadata): Future[Unit] = {

    import session._

    // The timer is closed in the andThen below on success and on failure alike, so it covers both
    // writes.
    val timerContext = metricRegistry.timer(AerospikeSessionsRepository.Metrics.initializeSessionTime)

    debug(s"initializeSession started sid=${sessionId.unsigned}")

    // Config holds minutes but the write policy takes seconds, e.g. 30 becomes 1800.
    val sessionExpiry     = config("AeroSpikeSessionsExpirationMins").toInt * 60
    // CREATE_ONLY makes the put fail with KEY_EXISTS_ERROR if a record for this session id already
    // exists, so a session's metadata is written once.
    val createOnlyPolicy  = WritePolicyFactory(RecordExistsAction.CREATE_ONLY, sessionExpiry, config)
    val userSessionExpiry = config("AeroSpikeUserSessionsExpirationMins").toInt * 60
    // UPDATE lets the first session create the user record and later sessions append to it, each
    // append writing the record with the user-sessions expiry.
    val userSessionsPolicy =
      WritePolicyFactory(RecordExistsAction.UPDATE, userSessionExpiry, config)

    val namespace = config("AeroSpikeSessionsNamespace")

    // This is the same key getSessionMessageKey gives for bucket 0, so the metadata bins and the
    // first message bucket share one record.
    val sessionKey = new Key(namespace, AerospikeSessionsRepository.SessionsSet, sessionId)
    val userKey    = new Key(namespace, AerospikeSessionsRepository.UserSessionsSet, userId)

    val createSessionRecord =
      client
        .put(
          createOnlyPolicy,
          sessionKey,
          Map(AerospikeSessionsRepository.UserIdBinName     -> userId,
              AerospikeSessionsRepository.UserAgentBinName  -> userAgent,
              AerospikeSessionsRepository.IpAddressBinName  -> ipAddress,
              AerospikeSessionsRepository.ProjectIdBinName  -> projectId,
              AerospikeSessionsRepository.SubscriberIdBinName -> subscriberId))
        .recover({
          // Adds the session id to the message while keeping the original exception as the cause.
          case e: AerospikeException =>
            throw new AerospikeException(s"createSessionRecord failed. sid=${sessionId.unsigned} cause: ${e}", e)
          // Errors that are not AerospikeException are rethrown unchanged.
          case e => throw e
        })

    // Both futures are created as vals, so the append starts at once and runs alongside the put;
    // the user list can gain the id even when the session put fails.
    val updateUserSessions =
      client
        .listAppend(userSessionsPolicy,
                    userKey,
                    AerospikeSessionsRepository.SessionIdsBinName,
                    sessionId)
        .recover({
          case e: AerospikeException =>
            throw new AerospikeException(s"updateUserSessions failed. sid=${sessionId.unsigned} userId=${userId.unsigned} cause:${e}", e)
          case e => throw e
        })

    // Fails with the put's error if that failed, otherwise with the append's error, otherwise
    // completes with Unit.
    val doneWithIo = createSessionRecord.flatMap(_ => updateUserSessions.map(_ => ()))

    // andThen runs the logging and timer close without changing the outcome the caller sees.
    doneWithIo.andThen({
     case _ =>
       debug(s"initializeSession handling completed. sid=${sessionId.unsigned}")
       timerContext.close()
    })
  }

  /**
    * Save session data and flag it as final
    */
  override def createSessionDataLastMessage(sessionId: Long,
                                            projectId: Int,
                                            messageId: Int,
                                            queryString: String,
                                            body: Array[Byte]): Future[Boolean] = {

    val sessionExpiry = config("AeroSpikeSessionsExpirationMins").toInt * 60

    val namespace = config("AeroSpikeSessionsNamespace")

    val createOnlyPolicy =
      WritePolicyFactory(RecordExistsAction.CREATE_ONLY, sessionExpiry, config)

    // The marker lives in the sessions set under the string key "<sid>_last"; with CREATE_ONLY
    // only the first put for a session succeeds.
    val lastMsgKey = new Key(namespace, AerospikeSessionsRepository.SessionsSet, s"${sessionId}_last")
    val addLastMarker =
      client.put(createOnlyPolicy,
                 lastMsgKey,
                 Map(AerospikeSessionsRepository.LastMessageBinName -> true))

    // The message is saved only after the marker put succeeds, so when the marker already exists
    // createSessionData is never called and the repeated final message is dropped. A newly saved
    // final message yields false.
    val doneWithIo = for {
      _ <- addLastMarker
      saveMessage <- createSessionData(sessionId,
                                       projectId,
                                       messageId,
                                       queryString,
                                       body)
    } yield false

    /*
     * If 'last message' key already exists, a AerospikeException would be thrown
     */
    doneWithIo.recoverWith({
      // Only KEY_EXISTS_ERROR becomes true; any other failure stays a failed future.
      case e: AerospikeException if e.getResultCode == ResultCode.KEY_EXISTS_ERROR => Future.successful(true)
    })
  }

  /**
    * Save session data
    */
  override def createSessionData(sessionId: Long,
                                 projectId: Int,
                                 messageId: Int,
                                 queryString: String,
                                 body: Array[Byte]): Future[Unit] = {

    // Closed in both branches of the transform at the end, so failures are timed too.
    val timerContext = metricRegistry.timer(AerospikeSessionsRepository.Metrics.createSessionDataTime)

    debug(s"createSessionData started sid=${sessionId.unsigned} messageId=${messageId}")

    val sessionExpiry = config("AeroSpikeSessionsExpirationMins").toInt * 60

    val allowUpdatePolicy =
      WritePolicyFactory(RecordExistsAction.UPDATE, sessionExpiry, config)

    val namespace  = config("AeroSpikeSessionsNamespace")
    val sessionKey = getSessionMessageKey(namespace, sessionId, messageId)

    // The creation time is stored inside the serialized message, not as a separate bin.
    val createDateMillis = java.lang.System.currentTimeMillis()
    val data = AerospikeSessionsRepository.serialize(
      RecordingMessageData(queryString, body, createDateMillis))
    // Records the protostuff payload size for each message.
    metricRegistry.histogramUpdate(AerospikeSessionsRepository.Metrics.serializedMessageSizeBytes, data.length)

    // mapPut stores the payload under messageId in the messages map bin; UPDATE lets the first
    // message create the bucket record and a repeated messageId overwrite its entry.
    val addMessage =
      client.mapPut(allowUpdatePolicy,
                    sessionKey,
                    AerospikeSessionsRepository.MessagesBinName,
                    messageId,
                    data)

    /*
     * The first message of a session marks it as open
     */
    if (messageId == 0) {
      // Not awaited: its failure is only logged, and the returned future reflects just the message
      // write.
      markSessionAsOpen(sessionId, projectId, sessionExpiry, namespace)
    }

    // Success is mapped to Unit after closing the timer; on failure the timer is closed and the
    // same exception is passed on.
    addMessage.transform({ m =>
     debug(s"createSessionData completed sid=${sessionId.unsigned} messageId=${messageId}")
     timerContext.close()
    }, {
      case NonFatal(ex) =>
        timerContext.close()
        ex
    })
  }

  /**
   * Groups messages into buckets of the configured size. With 100 per record, message 57 gives
   * quotient 0 and the Long key sid, while message 230 gives quotient 2 and the string key
   * "sid_2".
   */
  def getSessionMessageKey(namespace: String,
                           sessionId: Long,
                           messageId: Int): Key = {
    val maxMessagePerRecord =
      config("AeroSpikeSessionsMaxMessagesPerRecord").toInt
    val quotient = messageId / maxMessagePerRecord
    quotient match {
      case 0 => new Key(namespace, AerospikeSessionsRepository.SessionsSet, sessionId)
      case _ => new Key(namespace, AerospikeSessionsRepository.SessionsSet, s"${sessionId}_${quotient}")
    }
  }

  /**
   * Writes the session into the unprocessed set with state 1 and its project id; callers get no
   * future, since the outcome is only logged.
   */
  def markSessionAsOpen(sessionId: Long,
                        projectId: Int,
                        sessionExpiry: Int,
                        namespace: String): Unit = {
    val createOrUpdatePolicy =
      WritePolicyFactory(RecordExistsAction.UPDATE, sessionExpiry, config)
    // sendKey keeps the session id itself with the record on the server, not only its digest.
    createOrUpdatePolicy.sendKey = true

    // Keyed by the Long session id, the same key deleteOpenSession removes.
    val unprocessedKey = new Key(namespace, AerospikeSessionsRepository.UnprocessedSessionsSet, sessionId)
    val f = client.put(
      createOrUpdatePolicy,
      unprocessedKey,
      Map(AerospikeSessionsRepository.UnprocessedStateBinName -> 1, AerospikeSessionsRepository.UnprocessedProjectIdBinName -> projectId))

    // Both failure branches log the same context; AerospikeException adds its result code through
    // resultWithCode.
    f.onComplete {
      case Success(m) =>
        debug(s"markSessionAsOpen succeeded. sid=${sessionId.unsigned}")
      case Failure(e: AerospikeException) =>
        error("Failed to mark session as opened due to aerospike error",
              e.resultWithCode,
              s"sid=${sessionId.unsigned}",
              e,
              "If session is missing last errorMessage it would not be processed")
      case Failure(ex) =>
        error("Failed to mark session as opened",
              ex.getMessage,
              s"sid=${sessionId.unsigned}",
              ex,
              "If session is missing last errorMessage it would not be processed")
    }
  }

  /**
    * Get all user session ids that have not expired
    */
  override def getUserSessions(userId: Long): Future[List[Long]] = {

    val namespace = config("AeroSpikeSessionsNamespace")
    val userKey   = new Key(namespace, AerospikeSessionsRepository.UserSessionsSet, userId)

    // The read fetches only the session ids bin.
    val policy = QueryPolicyFactory(config)
    client.get(policy, userKey, AerospikeSessionsRepository.SessionIdsBinName).map { lstRecord =>
      // Minutes to milliseconds, e.g. 30 becomes 1,800,000, subtracted from now to get the oldest
      // time still kept.
      val sessionExpiryMillis = config("AeroSpikeSessionsExpirationMins").toInt * 60000
      val timeThresholdMillis = java.lang.System.currentTimeMillis() - sessionExpiryMillis
      // A missing bin gives null and thus an empty list; each element is cast to Long, and ids
      // whose time from LongIdentityProvider.toUtcTimeMillis is older than the threshold are
      // dropped.
      Option(lstRecord.getList(AerospikeSessionsRepository.SessionIdsBinName))
        .map(_.asScala)
        .getOrElse(List.empty)
        .view
        .collect({ case lsid => lsid.asInstanceOf[Long] })
        .filter(s => LongIdentityProvider.toUtcTimeMillis(s) >= timeThresholdMillis)
        .toList
    }
  }

  /**
   * Builds metadata from the bins of bucket 0, the record initializeSession writes.
   */
  def getMetadata(sessionId: Long, record: Record): com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionMetadata =
    SessionMetadata(
      sessionId = sessionId,
      userId = record.getLong(AerospikeSessionsRepository.UserIdBinName),
      projectId = record.getInt(AerospikeSessionsRepository.ProjectIdBinName),
      subscriberId = record.getInt(AerospikeSessionsRepository.SubscriberIdBinName),
      ipAddress = record.getString(AerospikeSessionsRepository.IpAddressBinName),
      userAgent = record.getString(AerospikeSessionsRepository.UserAgentBinName),
      processedMessagesCount = record.getInt(AerospikeSessionsRepository.ProcessedCountBinName)
    )

  /**
   * Reads metadata and all messages by chaining asynchronous bucket reads and completes the
   * promise once.
   */
  def getSessionDetails(sessionId: Long): Future[SessionDetails] = {

    val policy              = QueryPolicyFactory(config)
    val namespace           = config("AeroSpikeSessionsNamespace")
    val maxMessagePerRecord = config("AeroSpikeSessionsMaxMessagesPerRecord").toInt
    // Shared by the chained callbacks; each callback appends before starting the next read, so
    // only one touches it at a time.
    val messages            = ListBuffer.empty[RecordingMessage]

    val promise = Promise[SessionDetails]
    // index counts buckets; metadata is None only for the bucket 0 read.
    def readMessagesBucketRecursive(metadata: Option[SessionMetadata], index: Int) {
      // index times bucket size is the bucket's first message id, e.g. index 2 with 100 per record
      // gives 200 and key "sid_2".
      val sessionKey = getSessionMessageKey(namespace, sessionId, maxMessagePerRecord * index)
      client.get(policy, sessionKey).onComplete {
        // A missing later bucket ends the walk normally; metadata is always Some here because
        // index above 0 is reached only through the recursive call with Some.
        case Failure(e: AerospikeException) if index > 0 && e.getResultCode == ResultCode.KEY_NOT_FOUND_ERROR =>
          promise.success(SessionDetails(metadata.get, messages.toList))
        // Any other failure, including a missing bucket 0, fails the whole read.
        case Failure(e) => promise.failure(e)
        // A null record is reported as KEY_NOT_FOUND_ERROR.
        case Success(null) => promise.failure(new AerospikeException(ResultCode.KEY_NOT_FOUND_ERROR))
        case Success(r) =>
          // Metadata is parsed once from bucket 0 and carried into later reads.
          val newMetadata = metadata.getOrElse(getMetadata(sessionId, r))
          // exists gives false when the messages bin is absent, which ends the walk.
          val moreMessages = Option(r.getMap(AerospikeSessionsRepository.MessagesBinName)) exists  { msgList =>

            /*
             * r.getMap returns HashMap[Object,Object] where the key is an Integer and the value
             * is a byte-array (byte[])
             */
            val newMessages = msgList
              .values()
              .asScala
              .map(d =>
                RecordingMessageFactory(
                  AerospikeSessionsRepository.deserialize(d.asInstanceOf[Array[Byte]])))

            // Messages are appended in the map's iteration order and are not sorted by id here.
            messages ++= newMessages

            /*
             * If the highest message id we just received is the last slot of this
             * bucket, there may be more messages to be fetched.
             */
            val highestMessageId = newMessages.maxBy(r => r.messageId).messageId
            // With 100 per record, bucket 0 holding id 99 or bucket 1 holding id 199 means the
            // bucket is full, so the next bucket is read.
            highestMessageId == (maxMessagePerRecord * (index + 1)) - 1
          }

          if (moreMessages) {
            readMessagesBucketRecursive(Some(newMetadata), index + 1)
          } else {
            promise.success(SessionDetails(newMetadata, messages.toList))
          }
      }
    }

    readMessagesBucketRecursive(None, 0)
    promise.future
  }

  /**
   * Removes the session from the unprocessed set; failures are logged and also stay in the
   * returned future.
   */
  override def deleteOpenSession(sessionId: Long): Future[Boolean] = {
    val deletePolicy =
      // Expiry 0 is passed only because the factory needs a value; the delete does not use it as a
      // new expiry.
      WritePolicyFactory(RecordExistsAction.UPDATE, 0, config)

    val unprocessedKey = new Key(config("AeroSpikeSessionsNamespace"), AerospikeSessionsRepository.UnprocessedSessionsSet, sessionId)
    val f              = client.delete(deletePolicy, unprocessedKey)
    f.onComplete {
      case Success(m) =>
        debug(s"deleteOpenSession succeeded. sid=${sessionId.unsigned}")
      case Failure(e: AerospikeException) =>
        error(
          "Failed to delete opened session",
          e.resultWithCode,
          s"sid=${sessionId.unsigned}",
          e,
          "Session would be sent to preprocess queue even if it was already processed (processor will filter it out)"
        )
      case Failure(ex) =>
        error(
          "Failed to delete opened session",
          ex.getMessage,
          s"sid=${sessionId.unsigned}",
          ex,
          "Session would be sent to preprocess queue even if it was already processed (processor will filter it out)"
        )
    }
    // The same future is returned, so callers see the delete's own result or failure.
    f
  }

  /**
    * Deletes a session from aerospike
    * @param sessionMessagesCount - if supplied delete can optimize deleting session messages (in most cases there is only one)
    * @param deletionDelay - if supplied, delete would be postponed using the given delay (instead of issuing an immediate delete)
    */
  override def deleteSession(sessionId: Long,
                             sessionMessagesCount: Int = 0,
                             deletionDelay: Duration = Duration.Undefined): Future[Unit] = {

    val namespace           = config("AeroSpikeSessionsNamespace")
    val maxMessagePerRecord = config("AeroSpikeSessionsMaxMessagesPerRecord").toInt

    // Records from index 0 to n inclusive are deleted, n being the record of the last message.
    // Example: 250 messages, 100 per record gives 249 / 100 = 2, so message ids 0, 100 and 200
    // map to keys 123, "123_1" and "123_2". With a count of 0, only the base record is deleted.
    val lastRecordIndex =
      (sessionMessagesCount - 1) / maxMessagePerRecord
    // One operation per bucket, all issued at once, each keyed by the bucket's first message id.
    val deletions =
      for (i <- 0 to (lastRecordIndex))
        yield
          deleteSingleSessionRecord(
            sessionId,
            deletionDelay,
            namespace,
            i * maxMessagePerRecord
          )

    // Fails if any bucket operation fails; otherwise the results are discarded to Unit.
    Future.sequence(deletions) transform (_ => (), identity)
  }

  private def deleteSingleSessionRecord(sessionId: Long,
                                        deletionDelay: Duration,
                                        namespace: String,
                                        messageId: Int): Future[Unit] = {
    // Reuses the bucketing of getSessionMessageKey, so messageId here must be a bucket's first id.
    val sessionKey = getSessionMessageKey(namespace, sessionId, messageId)
    if (deletionDelay eq Duration.Undefined) { // Undefined never equals itself by ==
      // No delay: the record is deleted now.
      val deletePolicy =
        WritePolicyFactory(RecordExistsAction.UPDATE, 0, config)
      client.delete(deletePolicy, sessionKey) transform (_ => (), identity)
    } else {
      // We issue a touch with the requested delay to override the original session expiration value
      val touchPolicy = WritePolicyFactory(RecordExistsAction.UPDATE,
                                           deletionDelay.toSeconds.toInt,
                                           config)
      // The touch sets the record's expiry to the delay; toSeconds truncates, so 1500 milliseconds
      // gives 1 second.
      client.touch(touchPolicy, sessionKey)
    }
  }
}

/**
 * Names of sets and bins shared by the writes and reads above, plus metric names, the factory and
 * the message codec.
 */
object AerospikeSessionsRepository {

  /*
   *  Sessions
   */
  final val SessionsSet           = "rawsessions"
  final val UserIdBinName         = "userId"
  final val UserAgentBinName      = "useragent"
  final val IpAddressBinName      = "ip"
  final val ProjectIdBinName      = "project"
  final val ProcessedCountBinName = "processedCount"
  final val SubscriberIdBinName = "subscriber"
  final val MessagesBinName       = "messages"
  /**
   * Bin written only on the "<sid>_last" marker record.
   */
  final val LastMessageBinName    = "lastmsg"

  /*
   *  User Sessions
   */
  final val UserSessionsSet  = "userSessions"
  /**
   * List bin of session ids on the per-user record, appended by initializeSession and read by
   * getUserSessions.
   */
  final val SessionIdsBinName = "sessions"

  /*
   *  Open Sessions
   */
  final val UnprocessedSessionsSet   = "unprocessed"
  /**
   * markSessionAsOpen writes this bin as 1.
   */
  final val UnprocessedStateBinName  = "state"
  final val UnprocessedProjectIdBinName = "projectid"

  //configuration values
  private final val AeroSpikeSessionsExpirationMins      = "AeroSpikeSessionsExpirationMins"
  private final val AeroSpikeSessionsNamespace           = "AeroSpikeSessionsNamespace"
  private final val AeroSpikeSessionsMaxMessagesPerRecord = "AeroSpikeSessionsMaxMessagesPerRecord"
  private final val AeroSpikeUserSessionsExpirationMins  = "AeroSpikeUserSessionsExpirationMins"

  /**
   * Names for the two timers and the message-size histogram.
   */
  object Metrics {
    val initializeSessionTime = "SessionsRepository.InitializeSessionTime"
    val createSessionDataTime = "SessionsRepository.CreateSessionDataTime"
    val serializedMessageSizeBytes = "SessionsRepository.SerializedMessageSizeBytes"
  }

  /**
   * Builds a repository without injection; the namespace is fixed to "pipeline" and the timeout
   * goes under Global.AeroSpikeTimeout.
   */
  def apply(aerospikeClient: AerospikeOperations,
            aerospikeTimeoutMsec: Int,
            sessionsExpirationMins: Int,
            maxMessagesPerRecord: Int,
            userSessionsExpirationMins: Int): AerospikeSessionsRepository = {

    /*
     * We initialize 'config' from a hand-crafted Map
     */
    val confValues = Map(
      s"Global.${AeroSpikeSessionsExpirationMins}"       -> sessionsExpirationMins.toString,
      s"Global.${AerospikeSessionsRepository.AeroSpikeUserSessionsExpirationMins}" -> userSessionsExpirationMins.toString,
      s"Global.${AerospikeSessionsRepository.AeroSpikeSessionsNamespace}"          -> "pipeline",
      s"Global.${AerospikeSessionsRepository.AeroSpikeSessionsMaxMessagesPerRecord}"     -> maxMessagesPerRecord.toString,
      "Global.AeroSpikeTimeout"                   -> aerospikeTimeoutMsec.toString)
    // The map is wrapped in an Agent as the Configuration constructor takes it; the other
    // arguments are passed as given.
    val config = ConfigurationDefinitions.Configuration(
      Agent(confValues),
      "DEV",
      "WR",
      ""
    )

    // No registry is passed, so metrics go to MetricRegistryStub.
    new AerospikeSessionsRepository(config, aerospikeClient)
  }

  /**
   * Built on first use from the fields of RecordingMessageData and shared by serialize and
   * deserialize.
   */
  lazy val recordingMessageSchema = RuntimeSchema.getSchema(classOf[RecordingMessageData])

  def serialize(recMsgData: RecordingMessageData): Array[Byte] = {
    // A fresh buffer per call, so concurrent calls do not share one.
    val buffer = LinkedBuffer.allocate() // default-size buffer
    try {
      ProtobufIOUtil.toByteArray(recMsgData, recordingMessageSchema, buffer)
    } finally {
      // Cleared in finally so the buffer is reset even when encoding throws.
      buffer.clear()
    }
  }

  def deserialize(dataBytes: Array[Byte]): RecordingMessageData = {
    // An empty instance that mergeFrom fills from the protobuf bytes.
    val messageData = recordingMessageSchema.newMessage()
    ProtobufIOUtil.mergeFrom(dataBytes, messageData, recordingMessageSchema)
    messageData
  }
}
