package com.dalnorex.pipeline.common.aerospike

import akka.actor.Scheduler
import com.aerospike.client.policy.{QueryPolicy, ScanPolicy, WritePolicy}
import com.aerospike.client.{Bin, Key, Operation, Record}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.Implicits.Retrying

import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.duration._

/**
 * Wraps another AerospikeOperations and re-runs its Future-returning calls through the retry
 * helper. isConnected, putSync and close are passed straight through without retries.
 */
class AerospikeOperationsWithRetry(config: Configuration, client: AerospikeOperations)(implicit ec: ExecutionContext, s: Scheduler) extends AerospikeOperations {

  // Re-runs the command with the delay and retry count taken from the configuration
  private implicit class CommandRetry[T](f: => Future[T]) {
    /**
     * The by-name parameter leaves the client call unevaluated, so the retry helper can issue it
     * again rather than reuse one failed Future. Both settings are read and parsed on every call,
     * and a value that is not an integer throws here, in the caller, before any attempt runs.
     */
    def withRetries() = f.retry(config("AeroSpikeSleepBetweenRetriesMsec").toInt millis, config("AeroSpikeMaxRetries").toInt)
  }

  override def isConnected: Boolean = client.isConnected

  override def scanAll(policy: ScanPolicy, namespace: String, setName: String, onRecord: (Key, Record) => Unit, binNames: String*): Future[Unit] = {
    client.scanAll(policy, namespace, setName, onRecord, binNames: _*) withRetries()
  }

  override def largeListScan(policy: WritePolicy, key: Key, binName: String): Future[List[Map[String, AnyRef]]] = {
    client.largeListScan(policy, key, binName) withRetries()
  }

  override def largeListScanEntries[K, V](policy: WritePolicy, key: Key, binName: String): Future[List[(K, V)]] = {
    client.largeListScanEntries(policy, key, binName) withRetries()
  }

  override def largeListScanValues[T](policy: WritePolicy, key: Key, binName: String): Future[List[T]] = {
    client.largeListScanValues(policy, key, binName) withRetries()
  }

  /**
   * This returns Unit rather than a Future, so withRetries cannot apply and a failure goes
   * straight to the caller.
   */
  override def putSync(policy: WritePolicy, key: Key, bins: Bin*): Unit = {
    client.putSync(policy, key, bins: _*)
  }

  override def operate(policy: WritePolicy, onRecord: (Key, Record) => Unit, key: Key, operations: Operation*): Future[Unit] = {
    client.operate(policy, onRecord, key, operations: _*) withRetries()
  }

  override def get(policy: QueryPolicy, key: Key, bins: String*): Future[Record] = {
    client.get(policy, key, bins: _*) withRetries()
  }

  override def largeListAddWithSubBins[K,V](policy: WritePolicy, key: Key, binName: String, subBins: Map[String, V], orderingKey: K): Future[Unit] = {
    client.largeListAddWithSubBins(policy, key, binName, subBins, orderingKey) withRetries()
  }

  override def listAppend[V](policy: WritePolicy, key: Key, listBinName: String, value: V): Future[Unit] = {
    client.listAppend(policy, key, listBinName, value) withRetries()
  }

  override def put(policy: WritePolicy, key: Key, bins: Map[String, Any]): Future[Unit] = {
    client.put(policy, key, bins) withRetries()
  }

  override def largeListAdd[V <: AnyVal](policy: WritePolicy, key: Key, binName: String, value: V): Future[Unit] = {
    client.largeListAdd(policy, key, binName, value) withRetries()
  }

  override def largeListAdd(policy: WritePolicy, key: Key, binName: String, value: String): Future[Unit] = {
    client.largeListAdd(policy, key, binName, value) withRetries()
  }

  override def largeListAdd[K, V](policy: WritePolicy, key: Key, binName: String, value: V, orderingKey: K): Future[Unit] = {
    client.largeListAdd(policy, key, binName, value, orderingKey) withRetries()
  }

  override def largeListExists[K](policy: WritePolicy, key: Key, binName: String, keyValue: K): Future[Boolean] = {
    client.largeListExists(policy, key, binName, keyValue) withRetries()
  }

  override def close(): Unit = {
    client.close()
  }

  /**
    * increment the stored long value with valueToAdd and return the new value
    *
    * @param policy     write policy
    * @param key        db key
    * @param binName    bin name
    * @param valueToAdd value to add
    * @return Future[the new value stored in aerospike]
    */
  override def incrementByAndGet(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Long] = {
    // The ExecutionContext passed to this method goes unused, because the forwarded call and the
    // retry use the class-level one.
    client.incrementByAndGet(policy, key, binName, valueToAdd) withRetries()
  }

  /**
    * increment the stored long value with valueToAdd and return nothing
    *
    * @param policy     write policy
    * @param key        db key
    * @param binName    bin name
    * @param valueToAdd value to add
    * @return Future
    */
  override def incrementBy(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Unit] = {
    // The ExecutionContext passed to this method goes unused, because the forwarded call and the
    // retry use the class-level one.
    client.incrementBy(policy, key, binName, valueToAdd) withRetries()
  }

  override def delete(policy: WritePolicy, key: Key): Future[Boolean] = {
    client.delete(policy, key) withRetries()
  }

  /**
    * Puts a value into the map bin under a given mapKey.
    *
    * @param policy  write policy
    * @param key     database key
    * @param binName bin name
    * @param mapKey  the key in the bin map
    * @param value   value to be inserted into the map
    * @return Future
    */
  override def mapPut[K, V](policy: WritePolicy, key: Key, binName: String, mapKey: K, value: V): Future[Unit] = {
    client.mapPut(policy, key, binName, mapKey, value) withRetries()
  }

  /**
   * Update record expiration.
   * Create a touch operation with given Key.
   *
   * @param policy write configuration parameters
   * @param key the unique record identifier.
   */
  override def touch(policy: WritePolicy, key: Key): Future[Unit] = {
    client.touch(policy, key) withRetries()
  }
}
