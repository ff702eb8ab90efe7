/*
 * Exercises AerospikeOperationsWithRetry over the shared fixture: counter increments, large-list
 * add, scan and lookup, scanning a whole set, connecting with only a maximum pool size, and a read
 * that succeeds once data written later appears. Each record key comes from newId, so keys from
 * different tests do not collide.
 */
package com.dalnorex.pipeline.common.aerospike

import java.util.concurrent.ConcurrentHashMap

import akka.actor.ActorSystem
import com.aerospike.client.Key
import com.aerospike.client.policy.RecordExistsAction
import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import org.junit.Assert._
import org.junit.{After, Test}

import scala.collection.JavaConverters._

class AerospikeOperationsWithRetryTest {
  private implicit val system = ActorSystem("aerospike-retry-test")
  private implicit val scheduler = system.scheduler
  import system.dispatcher
  private val operations = new AerospikeOperationsWithRetry(config, adapter)
  /**
   * UPDATE creates the record when it is absent and updates it otherwise, which the second
   * increment on the same key relies on.
   */
  private val policy = WritePolicyFactory(RecordExistsAction.UPDATE, 0, config)
  private def key(set: String) = new Key(Namespace, set, newId())

  @After def stop(): Unit = system.terminate()

  @Test def incrementsAndReads(): Unit = {
    val counter = key("counters")
    assertEquals(5L, await(operations.incrementByAndGet(policy, counter, "count", 5)))
    assertEquals(8L, await(operations.incrementByAndGet(policy, counter, "count", 3)))
  }

  @Test def addsScansAndFindsLargeListEntries(): Unit = {
    val list = key("lists")
    await(operations.largeListAdd(policy, list, "events", "twenty", 20L))
    await(operations.largeListAdd(policy, list, "events", "ten", 10L))
    await(operations.largeListAddWithSubBins(policy, list, "events", Map("value" -> "thirty"), 30L))
    // Scan order follows the ordering key, not insertion: "twenty" was added first but comes
    // second.
    assertEquals(List(10L -> "ten", 20L -> "twenty", 30L -> "thirty"), await(operations.largeListScanEntries[Long, String](policy, list, "events")))
    assertTrue(await(operations.largeListExists(policy, list, "events", 20L)))
    assertFalse(await(operations.largeListExists(policy, list, "events", 25L)))
  }

  @Test def scansASet(): Unit = {
    (1 to 3).foreach(i => await(operations.put(policy, key("scanned"), Map("n" -> i))))
    val seen = ConcurrentHashMap.newKeySet[Long]()
    // A concurrent set gathers the values, so the check holds whatever order the records arrive
    // in.
    await(operations.scanAll(ScanPolicyFactory(config), Namespace, "scanned", (k, r) => seen.add(r.getLong("n"))))
    assertEquals(Set(1L, 2L, 3L), seen.asScala.toSet)
  }

  @Test def connectsWithOnlyAMaximumPoolSizeGiven(): Unit = {
    val client = AerospikeClientFactory(server.nodes, aeroSpikeMaxThreadPoolSize = 1)
    try assertTrue(client.isConnected) finally client.close()
  }

  @Test def retriesACallThatFirstFails(): Unit = {
    val (list, started) = (key("lists"), java.lang.System.currentTimeMillis)
    // The scan starts before the list exists; the write 100 ms later, made through the bare
    // adapter, lets a later attempt succeed.
    val scan = operations.largeListScanValues[String](policy, list, "late")
    Thread.sleep(100)
    await(adapter.largeListAdd(policy, list, "late", "value", 1L))
    assertEquals(List("value"), await(scan))
    // At least AeroSpikeSleepBetweenRetriesMsec (300) must pass, showing that a retry with its
    // sleep took place.
    assertTrue(java.lang.System.currentTimeMillis - started >= 300)
  }
}
