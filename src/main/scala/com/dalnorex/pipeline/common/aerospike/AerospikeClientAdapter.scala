/*
 * Wraps an asynchronous Aerospike client so that each callback-based call returns a Scala Future,
 * completed from the listener's success or failure callback through a Promise. Most async calls
 * increment one shared counter before dispatch and decrement it when the listener fires or the
 * dispatch throws, so the counter tracks in-flight commands. Most writes also mark a meter named
 * after the IP of the master node for the key's partition. Large-list calls run server-side
 * functions of the "llist" package, and the increment helpers build on operate, falling back to a
 * plain put when no record comes back.
 */
package com.dalnorex.pipeline.common.aerospike

import com.aerospike.client._
import com.aerospike.client.async.IAsyncClient
import com.aerospike.client.cdt.{ ListOperation, MapOperation, MapOrder, MapPolicy, MapWriteMode }
import com.aerospike.client.cluster.{ Cluster, ClusterAccessor, Node, Partition }
import com.aerospike.client.listener._
import com.aerospike.client.policy._
import com.aerospike.client.util.Util
import com.dalnorex.pipeline.common.metrics.{ AbstractMetricRegistry, Countable, MetricRegistryStub }
import com.google.inject.Inject

import scala.concurrent.{ ExecutionContext, Future, Promise }
import scala.util.control.NonFatal
import scala.util.{ Failure, Success }

class AerospikeClientAdapter @Inject() (val baseClient: IAsyncClient, val metricRegistry: AbstractMetricRegistry = MetricRegistryStub) extends AerospikeOperations {
  import scala.collection.JavaConverters._

  /**
   * Built from the first node the client reports at construction time; if the client reports no
   * nodes, head throws and the adapter cannot be created.
   */
  val cluster: Cluster = ClusterAccessor.getCluster(baseClient.getNodes.head)

  /**
   * Derives the partition from the key and asks the shared cluster view which node currently
   * masters it, so the answer can change as the cluster rebalances.
   */
  def getAllocatedNode(key: Key): Node = {
    val partition = new Partition(key)
    cluster.getMasterNode(partition)
  }

  def markWrite(key: Key): Unit = {
    val nodeIp = getAllocatedNode(key).getAddress.getAddress.toString
    // InetAddress.toString starts with "/" when no host name is set
    metricRegistry.mark(AerospikeClientAdapter.Metrics.aerospikeWritesPerNode + nodeIp.substring(1))
  }

  /**
   * Gauge of commands dispatched but not yet answered; every path that increments it must
   * decrement exactly once, whether through a listener or the catch around dispatch.
   */
  private val asyncOps: Countable = metricRegistry.counter(AerospikeClientAdapter.Metrics.aerospikeCurrentAsyncCommands)

  def close(): Unit = baseClient.close()

  override def isConnected = baseClient.isConnected

  /**
   * A synchronous exception thrown while dispatching fails the future and undoes the increment,
   * since no listener will ever fire for that call.
   */
  override def get(policy: QueryPolicy, key: Key, bins: String*) = {
    val result = Promise[Record]
    asyncOps.inc()
    val listener = new RecordListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }

      override def onSuccess(key: Key, record: Record) = {
        result.success(record)
        asyncOps.dec()
      }
    }

    try {
      // With no bin names the whole record is requested; otherwise only the named bins are read.
      if (bins.isEmpty) baseClient.get(policy, listener, key)
      else baseClient.get(policy, listener, key, bins: _*)
    }
    catch {
      case e: Exception =>
        result.failure(e)
        asyncOps.dec()
    }
    result.future
  }

  /**
   * Each map entry becomes one Bin, then the call goes through the listener-based put below.
   */
  override def put(policy: WritePolicy, key: Key, bins: Map[String, Any]): Future[Unit] = {
    val actualBins = bins.map(kvp => new Bin(kvp._1, kvp._2)).toSeq
    put(policy, key, actualBins: _*)
  }

  def put(policy: WritePolicy, key: Key, bins: Bin*) = {
    writeListenerOperation(key)(listener => baseClient.put(policy, listener, key, bins: _*))
  }

  /**
   * Shared by put and touch: it counts the command, marks the write, builds the listener and hands
   * it to the given dispatch function. Because markWrite sits inside the try, a failure while
   * resolving the node also ends as a failed future with the counter restored.
   */
  private def writeListenerOperation(key: Key)(operation: WriteListener => Unit) = {
    val result = Promise[Unit]

    try {
      asyncOps.inc()
      markWrite(key)
      val listener = new WriteListener {
        override def onFailure(exception: AerospikeException) = {
          result.failure(exception)
          asyncOps.dec()
        }

        override def onSuccess(key: Key) = {
          result.success()
          asyncOps.dec()
        }
      }

      operation(listener)
    }
    catch {
      case e: Exception =>
        asyncOps.dec()
        result.failure(e)
    }
    result.future
  }

  /**
   * Blocks until the server replies, leaves the in-flight counter untouched, and lets any
   * exception reach the caller directly.
   */
  override def putSync(policy: WritePolicy, key: Key, bins: Bin*) = {
    markWrite(key)
    baseClient.put(policy, key, bins: _*)
  }

  /**
   * onRecordCallback runs once per record as the scan streams in, before the future completes;
   * this path does not touch the in-flight counter.
   */
  override def scanAll(policy: ScanPolicy, namespace: String, setName: String, onRecordCallback: (Key, Record) => Unit, binNames: String*) = {
    val result = Promise[Unit]

    try {
      val listener = new RecordSequenceListener {
        override def onRecord(key: Key, record: Record): Unit = onRecordCallback(key, record)

        override def onFailure(exception: AerospikeException): Unit = result.failure(exception)

        override def onSuccess(): Unit = result.success()
      }

      baseClient.scanAll(policy, listener, namespace, setName, binNames: _*)
    }
    catch {
      case e: Exception =>
        result.failure(e)
    }
    result.future
  }

  /**
   * markWrite and the increment run before the try, so an exception while resolving the node is
   * thrown to the caller rather than returned as a failed future.
   */
  override def operate(policy: WritePolicy, onRecord: (Key, Record) => Unit, key: Key, operations: Operation*) = {
    val result = Promise[Unit]
    markWrite(key)
    asyncOps.inc()
    try {

      val listener = new RecordListener {
        override def onSuccess(key: Key, record: Record) = {
          // The caller's callback runs before the future completes, so anything it starts is
          // already under way when the future resolves.
          onRecord(key, record)
          result.success()
          asyncOps.dec()
        }

        override def onFailure(exception: AerospikeException): Unit = {
          result.failure(exception)
          asyncOps.dec()
        }
      }
      baseClient.operate(policy, listener, key, operations: _*)
    }
    catch {
      case e: Exception =>
        asyncOps.dec()
        result.failure(e)
    }
    result.future
  }

  /**
   * CREATE_ONLY makes a map put refuse a map key that already exists in the bin, rather than
   * overwriting its value.
   */
  private final val mapPolicyCreateOnly = new MapPolicy(MapOrder.UNORDERED, MapWriteMode.CREATE_ONLY)
  /**
   * No-op callback for operations whose returned record is not needed.
   */
  private final val emptyOnRecord = (k: Key, r: Record) => {}

  override def mapPut[K, V](policy: WritePolicy, key: Key, binName: String, mapKey: K, value: V) = {
    val operation = MapOperation.put(mapPolicyCreateOnly, binName, Value.get(mapKey), Value.get(value))
    operate(policy, emptyOnRecord, key, operation)
  }

  override def listAppend[V](policy: WritePolicy, key: Key, listBinName: String, value: V) = {
    val operation = ListOperation.append(listBinName, Value.get(value))
    operate(policy, emptyOnRecord, key, operation)
  }

  /**
   * Package, function and entry-field names passed to the server-side large-list functions; the
   * field names must match what those functions read and return.
   */
  private final val LargeListPackage = "llist"
  private final val UpdateFunction = "update"
  private final val ExistsFunction = "exists"
  private final val ScanFunction = "scan"
  private final val LargeListKey = "key"
  private final val LargeListValue = "value"

  /**
   * Without an ordering key the value is sent as-is; with one it is wrapped as a two-entry map
   * holding "key" and "value", the shape the entry scans below read back.
   */
  private def largeListAddInternal[K, V](policy: WritePolicy, key: Key, binName: String, value: V, orderingKey: Option[K] = None) = {
    val asValue = Value.get(value)
    val bin = Value.get(binName)
    val result = Promise[Unit]

    val listener = new ExecuteListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }

      override def onSuccess(key: Key, obj: scala.Any) = {
        result.success()
        asyncOps.dec()
      }
    }

    try {
      asyncOps.inc()
      markWrite(key)
      orderingKey match {
        case None => baseClient.execute(policy, listener, key, LargeListPackage, UpdateFunction, bin, asValue)
        case Some(explicitKey) =>
          val javaMap = Map(LargeListKey -> Value.get(explicitKey), LargeListValue -> asValue).asJava
          baseClient.execute(policy, listener, key, LargeListPackage, UpdateFunction, bin, Value.get(javaMap))
      }
    }
    catch {
      case e: Throwable =>
        result.failure(e)
        asyncOps.dec()
    }
    result.future
  }

  /**
   * Sub-bins become map entries and the ordering key is added under "key"; since + replaces an
   * existing entry, Map("a" -> 1, "key" -> 9) with orderingKey 5 is sent as {"a": 1, "key": 5}.
   */
  override def largeListAddWithSubBins[K, V](policy: WritePolicy, key: Key, binName: String, subBins: Map[String, V], orderingKey: K = None) = {
    val bin = Value.get(binName)
    val result = Promise[Unit]

    val listener = new ExecuteListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }

      override def onSuccess(key: Key, obj: scala.Any) = {
        result.success()
        asyncOps.dec()
      }
    }

    try {
      asyncOps.inc()
      markWrite(key)
      val javaMapWithKey = (subBins.map(kvp => kvp._1 -> Value.get(kvp._2)) + (LargeListKey -> Value.get(orderingKey))).asJava
      baseClient.execute(policy, listener, key, LargeListPackage, UpdateFunction, bin, Value.get(javaMapWithKey))
    }
    catch {
      case e: Throwable =>
        result.failure(e)
        asyncOps.dec()
    }
    result.future
  }

  /**
   * Adds an unkeyed primitive value.
   */
  override def largeListAdd[V <: AnyVal](policy: WritePolicy, key: Key, binName: String, value: V) =
    largeListAddInternal(policy, key, binName, value)

  /**
   * Adds an unkeyed string value.
   */
  override def largeListAdd(policy: WritePolicy, key: Key, binName: String, value: String) =
    largeListAddInternal(policy, key, binName, value)

  /**
   * Adds a value wrapped together with an explicit ordering key.
   */
  override def largeListAdd[K, V](policy: WritePolicy, key: Key, binName: String, value: V, orderingKey: K) =
    largeListAddInternal(policy, key, binName, value, Some(orderingKey))

  override def largeListScan(policy: WritePolicy, key: Key, binName: String) = {
    // Each element is expected to be a java.util.HashMap and is copied into an immutable Scala
    // map.
    largeListScanInternal(policy, key, binName, xs => xs.view.map(_.asInstanceOf[java.util.HashMap[String, Object]].asScala.toMap).toList)
  }

  override def largeListScanValues[T](policy: WritePolicy, key: Key, binName: String) = {
    // Keeps only the "value" field of each entry, cast to T without a runtime check.
    largeListScanInternal[T](policy, key, binName, xs => xs.view.map(_.asInstanceOf[java.util.HashMap[String, Object]].get(LargeListValue).asInstanceOf[T]).toList)
  }

  override def largeListScanEntries[K, V](policy: WritePolicy, key: Key, binName: String) = {
    // Pairs each entry's "key" and "value" fields, cast to K and V without a runtime check.
    largeListScanInternal[(K, V)](policy, key, binName, xs => xs.view.map(x => {
      val map = x.asInstanceOf[java.util.HashMap[String, Object]]
      map.get(LargeListKey).asInstanceOf[K] -> map.get(LargeListValue).asInstanceOf[V]
    }).toList)
  }

  /**
   * A null reply means the bin holds no list and fails the future with KEY_NOT_FOUND_ERROR;
   * otherwise the reply is cast to an ArrayList and resultConverter runs inside the listener
   * callback.
   */
  private def largeListScanInternal[T](policy: WritePolicy, key: Key, binName: String, resultConverter: Iterable[Object] => List[T]): Future[List[T]] = {
    val result = Promise[List[T]]

    val listener = new ExecuteListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }
      override def onSuccess(key: Key, obj: scala.Any) = {
        if (obj == null) {
          result.failure(new AerospikeException(ResultCode.KEY_NOT_FOUND_ERROR, "Large list bin doesn't exist for key"))
        }
        else {
          val list = obj.asInstanceOf[java.util.ArrayList[Object]].asScala
          result.success(resultConverter(list))
        }
        asyncOps.dec()
      }
    }

    try {
      asyncOps.inc()
      baseClient.execute(policy, listener, key, LargeListPackage, ScanFunction, Value.get(binName))
    }
    catch {
      case NonFatal(ex) =>
        result.failure(ex)
        asyncOps.dec()
    }
    result.future
  }

  /**
   * Yields true only when the reply is a one-element list whose element Util.toBoolean treats as
   * true; a null reply or any other list size yields false.
   */
  override def largeListExists[K](policy: WritePolicy, key: Key, binName: String, keyValue: K) = {
    val result = Promise[Boolean]
    val listener = new ExecuteListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }

      override def onSuccess(key: Key, obj: scala.Any) = {
        val exists = if (obj == null) false
        else {
          val list = obj.asInstanceOf[java.util.ArrayList[Object]]
          if (list.size() != 1) false
          else Util.toBoolean(list.get(0))
        }
        result.success(exists)
        asyncOps.dec()
      }
    }

    try {
      asyncOps.inc()
      baseClient.execute(policy, listener, key, LargeListPackage, ExistsFunction, Value.get(binName), Value.get(keyValue))
    }
    catch {
      case e: Throwable =>
        result.failure(e)
        asyncOps.dec()
    }
    result.future
  }

  /**
   * Adds and reads back in one operate call, e.g. bin at 7 plus 3 returns 10. If no record comes
   * back, valueToAdd is written with a plain put and returned as the new total. A failed operate
   * is passed on to the result through recover.
   */
  override def incrementByAndGet(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Long] = {
    val bin = new Bin(binName, valueToAdd)
    val result = Promise[Long]()

    operate(policy, (k, r) => {
      if (r == null) {
        put(policy, key, Map(binName -> valueToAdd)).onComplete({
          case Success(x) => result.success(valueToAdd)
          case Failure(t) => result.failure(t)
        })
      }
      else result.success(r.getLong(binName))
    }, key, Operation.add(bin), Operation.get(binName)).recover({ case t => result.failure(t) })

    result.future
  }

  /**
   * Same add-or-create logic as incrementByAndGet, without reading the bin back.
   */
  override def incrementBy(policy: WritePolicy, key: Key, binName: String, valueToAdd: Long)(implicit ec: ExecutionContext): Future[Unit] = {
    val bin = new Bin(binName, valueToAdd)
    val result = Promise[Unit]()

    operate(policy, (k, r) => {
      if (r == null) {
        put(policy, key, Map(binName -> valueToAdd)).onComplete({
          case Success(x) => result.success()
          case Failure(t) => result.failure(t)
        })
      }
      else result.success()
    }, key, Operation.add(bin)).recover({ case t => result.failure(t) })

    result.future
  }

  /**
   * Completes with whether the record existed before deletion; unlike other writes, deletes are
   * not marked on the per-node meter.
   */
  override def delete(policy: WritePolicy, key: Key): Future[Boolean] = {
    val result = Promise[Boolean]

    val listener = new DeleteListener {
      override def onFailure(exception: AerospikeException) = {
        result.failure(exception)
        asyncOps.dec()
      }

      override def onSuccess(key: Key, existed: Boolean) = {
        result.success(existed)
        asyncOps.dec()
      }
    }

    try {
      asyncOps.inc()
      baseClient.delete(policy, listener, key)
    }
    catch {
      case NonFatal(ex) =>
        asyncOps.dec()
        result.failure(ex)
    }

    result.future
  }

  /**
   * Touches the record through the shared write path, so it counts as a write for the per-node
   * meter.
   */
  override def touch(policy: WritePolicy, key: Key) = {
    writeListenerOperation(key)(listener => baseClient.touch(policy, listener, key))
  }
}

object AerospikeClientAdapter {

  object Metrics {
    /**
     * Metric names; the per-node name is a prefix that markWrite completes with a node IP.
     */
    final val aerospikeCurrentAsyncCommands = "AerospikeCurrentAsyncCommands"
    final val aerospikeWritesPerNode = "AerospikeWritesPerNode_"
  }

  /**
   * Builds the client from the node string and uses the default stub metric registry.
   */
  def apply(aeroSpikeNodes: String) = new AerospikeClientAdapter(AerospikeClientFactory(aeroSpikeNodes))
}
