/*
 * Resolves a user agent to DeviceData through three tiers: an in-memory LRU of futures, then a
 * persistent device cache, then the external resolver service. resolve first derives a cache key,
 * and an empty key returns the unknown device without any lookup. On a persistent-cache miss, the
 * service result is written back asynchronously, and a failed write is only logged. Service
 * failures are logged, counted and rethrown.
 */
package com.dalnorex.pipeline.processor.ddr

import java.io.Closeable

import com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import com.dalnorex.pipeline.common.metrics.MetricRegistryStub
import com.dalnorex.pipeline.common.utils.LazyLogger
import spray.caching.{LruCache, Cache}
import spray.util._

import scala.concurrent.{Future, ExecutionContext}
import scala.util.control.NonFatal

/**
 * Resolve UserAgent, get DeviceData object (representing the device the user agent represents).
 * First try first in local lru cache, then in central cache, then on ddr service
 */
class CachedResolver(aerospikeCache: PersistentDeviceCache, ddrService: DeviceResolver, cacheMaxCapacityItems: Int = 10000,
                     metricRegistry: AbstractMetricRegistry = MetricRegistryStub)
                    (implicit ec: ExecutionContext) extends DeviceResolver with LazyLogger {

  /**
   * Spray's LruCache stores futures, so concurrent calls for one key share a single in-flight
   * lookup, and a failed future is evicted so a later call retries.
   */
  val cache: Cache[DeviceData] = LruCache(cacheMaxCapacityItems)

  private def resolveFromAerospikeThenFromDdrService(key: String,
                                                     userAgent: String): Future[DeviceData] = {
    aerospikeCache.get(key).flatMap {
      case Some(result)                     => info(s"Resolved device key from Aerospike. key=$key"); metricRegistry.mark(Metrics.DdrPersistentCacheResolve); Future.successful(result)
      case None => // resolve through external service and set result on aerospike
        // The timer is closed on both the success path and the failure path.
        val ddrServiceTimer: Closeable = metricRegistry.timer(Metrics.DdrServiceResolve)
        val ddrResolve = ddrService.resolve(userAgent).map { device: DeviceData =>
          ddrServiceTimer.close()
          // The write is not awaited, and recover only logs, so the device is returned whether or
          // not the persistent write succeeds.
          aerospikeCache.set(key, device, userAgent, device.isUnresolved).recover {
            case NonFatal(ex) =>
              error(s"Failed to write resolved device to aerospike. Resolved device is still kept in memory cache. key=$key", ex)
          }
          device
        }
        // Rethrowing inside recoverWith fails the returned future with the original exception, so
        // callers and the LRU see the failure.
        ddrResolve.recoverWith {
          case NonFatal(ex) =>
            error(s"Failed to resolve user agent via Ddr Service. key=$key userAgent=$userAgent", ex)
            ddrServiceTimer.close()
            metricRegistry.mark(Metrics.DdrServiceResolveError)
            throw ex
        }
    }
  }

  private def cachedOp(key: String, userAgent: String) = {
    cache(key) {
      resolveFromAerospikeThenFromDdrService(key, userAgent)
    }
  }

  override def resolve(userAgent: String): Future[DeviceData] = {
    val key = DdrDefs.generateDeviceCacheKey(userAgent)
    // An empty key skips every cache tier.
    if (key != "") cachedOp(key, userAgent)
    else Future.successful(DdrDefs.unknownDevice)
  }

}

/**
 * Names passed to the registry's mark and timer calls.
 */
object Metrics {
  final val DdrServiceResolve = "DdrServiceResolve"
  final val DdrServiceResolveError = "DdrServiceResolveError"
  final val DdrPersistentCacheResolve = "DdrPersistentCacheResolve"
}
