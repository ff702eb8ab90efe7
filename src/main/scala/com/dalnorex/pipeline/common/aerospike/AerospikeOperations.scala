/*
 * Declares the Aerospike calls the repositories depend on. Every data operation returns a Future
 * that carries its outcome or failure. Only isConnected, putSync and close return directly.
 * Large-list entries are written with an ordering key and read back as raw maps, values or
 * key-value pairs.
 */
package com.dalnorex.pipeline.common.aerospike

import com.aerospike.client.policy.{QueryPolicy, ScanPolicy, WritePolicy}
import com.aerospike.client.{Bin, Key, Operation, Record}

import scala.concurrent.{ExecutionContext, Future}

/**
 * The asynchronous Aerospike calls the repositories make. get completes with null for a missing
 * record.
 */
trait AerospikeOperations {
  def isConnected(): Boolean

  def get(policy: QueryPolicy, key: Key, bins: String*): Future[Record]

  def put(policy: WritePolicy, key: Key, bins: Map[String, Any]): Future[Unit]

  def putSync(policy: WritePolicy, key: Key, bins: Bin*): Unit

  /**
   * Records are handed to onRecord one at a time; the Future itself carries only completion or
   * failure.
   */
  def scanAll(policy: ScanPolicy, namespace: String, setName: String, onRecord: (Key, Record) => Unit, binNames: String*): Future[Unit]

  def operate(policy: WritePolicy, onRecord: (Key, Record) => Unit, key: Key, operations: Operation*): Future[Unit]

  def mapPut[K, V](policy: WritePolicy, key: Key, binName: String, mapKey: K, value: V): Future[Unit]

  def listAppend[V](policy: WritePolicy, key: Key, listBinName: String, value: V): Future[Unit]

  /**
   * The ordering key sets the entry's place. In the retry test, entries added with 20, 10 and 30
   * scan back as 10, 20, 30.
   */
  def largeListAddWithSubBins[K, V](policy: WritePolicy, key: Key, binName: String, subBins: Map[String, V], orderingKey: K): Future[Unit]

  def largeListAdd[V <: AnyVal](policy: WritePolicy, key: Key, binName: String, value: V): Future[Unit]

  def largeListAdd(policy: WritePolicy, key: Key, binName: String, value: String): Future[Unit]

  def largeListAdd[K, V](policy: WritePolicy, key: Key, binName: String, value: V, orderingKey: K): Future[Unit]

  def largeListScan(policy: WritePolicy, key: Key, binName: String): Future[List[Map[String, AnyRef]]]

  def largeListScanValues[T](policy: WritePolicy, key: Key, binName: String): Future[List[T]]

  def largeListScanEntries[K, V](policy: WritePolicy, key: Key, binName: String): Future[List[(K, V)]]

  /**
   * Looks up by the ordering key given when the entry was added.
   */
  def largeListExists[K](policy: WritePolicy, key: Key, binName: String, keyValue: K): Future[Boolean]

  /**
   * Completes with the bin's value after the addition; on a fresh key, adding 5 gives 5 and then
   * adding 3 gives 8.
   */
  def incrementByAndGet(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Long]

  /**
   * Does the same update without reading the result back.
   */
  def incrementBy(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Unit]

  def delete(policy: WritePolicy, key: Key): Future[Boolean]

  def touch(policy: WritePolicy, key: Key): Future[Unit]

  def close(): Unit
}
