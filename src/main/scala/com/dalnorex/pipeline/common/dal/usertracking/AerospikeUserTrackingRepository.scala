/*
 * Stores and reads a per-user tracking state as an integer bin in Aerospike, keyed by user id
 * within a configured namespace and a fixed set. Writes replace the whole record and give it a
 * lifetime set in days by configuration. Reads turn a missing record into None, and they log
 * failures before passing them on through the returned future.
 */
package com.dalnorex.pipeline.common.dal.usertracking

import com.aerospike.client.policy.RecordExistsAction
import com.aerospike.client.{AerospikeException, Key}
import com.dalnorex.pipeline.common.aerospike.AerospikeError.AerospikeExceptionExt
import com.dalnorex.pipeline.common.aerospike.{AerospikeOperations, QueryPolicyFactory, WritePolicyFactory}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.usertracking.TrackingState.TrackingState
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.google.inject.Inject

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Future, Promise}
import scala.util.{Failure, Success}

/**
 * Aerospike implementation of the UserTrackingRepository.
 * @constructor Initializes a new instance of the [[AerospikeUserTrackingRepository]]
 * @param configuration The application configuration
 * @param client The Aerospike client operations wrapper
 */
class AerospikeUserTrackingRepository @Inject() (val configuration: Configuration, val client: AerospikeOperations) extends UserTrackingRepository with LazyLogger {
  import AerospikeUserTrackingRepository._

  override def setUserTrackingState(userId: Long, trackingState: TrackingState): Future[Unit] = {
    val namespace = configuration(AeroSpikeUserTrackingNamespace)
    val key = new Key(namespace, UserTrackingSet, userId)
    // The configured lifetime is turned from days into seconds; for example, 30 days gives
    // 2,592,000 seconds.
    val policy = WritePolicyFactory(RecordExistsAction.REPLACE, configuration(AeroSpikeUserTrackingExpirationDays).toInt * SecondsInOneDay, configuration)
    client.put(policy, key, Map(TrackingStateBin -> trackingState.id))
  }

  override def getUserTrackingState(userId: Long): Future[Option[TrackingState]] = {
    val promise = Promise[Option[TrackingState]]()
    val namespace = configuration(AeroSpikeUserTrackingNamespace)
    val key = new Key(namespace, UserTrackingSet, userId)
    val getTrackingState = client.get(QueryPolicyFactory(configuration), key, TrackingStateBin)
    getTrackingState.onComplete {
      case Success(rec) =>
        // Wrapping the record in Option makes a user with no stored record yield None instead of
        // failing; the stored integer id is mapped back to its TrackingState value.
        promise.success(Option(rec).map(r => TrackingState(r.getInt(TrackingStateBin))))
      case Failure(e: AerospikeException) =>
        // Aerospike errors are logged with their result code and other errors with their message;
        // the user id is printed unsigned, so -1 shows as 18446744073709551615.
        error(s"Failed to get user tracking state", e.resultWithCode, s"userId=${java.lang.Long.toUnsignedString(userId)}", e)
        promise.failure(e)
      case Failure(ex) =>
        error(s"Failed to get user tracking state", ex.getMessage, s"userId=${java.lang.Long.toUnsignedString(userId)}", ex)
        promise.failure(ex)
    }
    promise.future
  }
}

/**
 * Constants used by [[AerospikeUserTrackingRepository]]
 */
object AerospikeUserTrackingRepository {
  /**
   * The first two names are configuration keys, looked up on every call, while the set and bin
   * names are passed straight to Aerospike.
   */
  final val AeroSpikeUserTrackingNamespace: String = "AeroSpikeUserTrackingNamespace"
  final val AeroSpikeUserTrackingExpirationDays: String = "AeroSpikeUserTrackingExpirationDays"
  final val UserTrackingSet: String = "UserTracking"
  final val TrackingStateBin: String = "TrackingState"
  final val SecondsInOneDay: Int = 86400
}
