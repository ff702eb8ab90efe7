package com.dalnorex.pipeline.common.aerospike

import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import com.dalnorex.pipeline.processor.ddr.{AerospikeDeviceCache, DeviceCategory, DeviceData}
import org.junit.Assert._
import org.junit.Test

class AerospikeDeviceCacheTest {
  @Test def setsGetsAndMissesDevices(): Unit = {
    val cache = new AerospikeDeviceCache(adapter, config)
    val device = DeviceData(DeviceCategory.Smartphone, "iOS", "Apple", "iPhone", "iPhone 7", 375, 667)
    await(cache.set("device-key-1", device, "Mozilla/5.0 (iPhone)"))
    assertEquals(Some(device), await(cache.get("device-key-1")))
    assertEquals(None, await(cache.get("device-key-unknown")))
  }
}
