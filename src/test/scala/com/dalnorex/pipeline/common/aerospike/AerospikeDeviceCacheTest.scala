/*
 * Runs AerospikeDeviceCache and UserAgentParser against the shared fixture's server. A stored
 * device reads back equal, an unknown key gives None, and short Mozilla agents resolve to
 * DdrDefs.unknownDevice.
 */
package com.dalnorex.pipeline.common.aerospike

import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import com.dalnorex.pipeline.processor.ddr._
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class AerospikeDeviceCacheTest {
  @Test def setsGetsAndMissesDevices(): Unit = {
    val cache = new AerospikeDeviceCache(adapter, config)
    val device = DeviceData(DeviceCategory.Smartphone, "iOS", "Apple", "iPhone", "iPhone 7", 375, 667)
    await(cache.set("device-key-1", device, "Mozilla/5.0 (iPhone)"))
    assertEquals(Some(device), await(cache.get("device-key-1")))
    assertEquals(None, await(cache.get("device-key-unknown")))
  }

  @Test def shortMozillaAgentsResolveToTheUnknownDevice(): Unit = {
    // A resolver stub that completes at once with the same DeviceData for every agent.
    val service = new DeviceResolver { def resolve(userAgent: String) = Future.successful(DeviceData(DeviceCategory.Other, "Other")) }
    val parser = new UserAgentParser(new CachedResolver(new AerospikeDeviceCache(adapter, config), service))
    // Each agent is passed as the assertion message, so a failure names the agent.
    for (userAgent <- Seq("Mozilla/5.0", "Mozilla/5.0 ", "Opera Mozilla/5"))
      assertEquals(userAgent, DdrDefs.unknownDevice, await(parser.resolve(userAgent)))
  }
}
