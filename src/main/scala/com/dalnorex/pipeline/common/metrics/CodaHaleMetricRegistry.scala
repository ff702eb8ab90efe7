/*
 * Backs AbstractMetricRegistry with one Dropwizard MetricRegistry. Each call looks up or creates
 * the metric under the prefixed full name, so repeated names share one metric. One Slf4jReporter
 * logs them all to a logger named after the prefix.
 */
package com.dalnorex.pipeline.common.metrics

import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import com.codahale.metrics.{MetricRegistry, Slf4jReporter}
import org.slf4j.LoggerFactory

/**
 * Dropwizard metrics under the given name prefix, written to the log every minute from start()
 * to stop().
 */
class CodaHaleMetricRegistry(prefix: String) extends AbstractMetricRegistry {
  val registry = new MetricRegistry

  private val reporter = Slf4jReporter.forRegistry(registry)
    .outputTo(LoggerFactory.getLogger(prefix))
    .convertRatesTo(TimeUnit.SECONDS)
    .convertDurationsTo(TimeUnit.MILLISECONDS)
    .build()

  /**
   * MetricRegistry.name joins the parts with dots: prefix "processor" and name "events" give
   * "processor.events".
   */
  private def fullName(name: String) = MetricRegistry.name(prefix, name)

  override def mark(name: String): Unit = registry.meter(fullName(name)).mark()

  override def timer(name: String): Closeable = {
    val context = registry.timer(fullName(name)).time()
    // Makes close idempotent: only the first close stops the context, so closing twice records one
    // duration.
    val closed = new AtomicBoolean(false)
    new Closeable {
      override def close(): Unit = if (closed.compareAndSet(false, true)) context.stop()
    }
  }

  override def counter(name: String): Countable = {
    val counter = registry.counter(fullName(name))
    new Countable {
      override def inc(): Unit = counter.inc()

      override def dec(): Unit = counter.dec()
    }
  }

  override def histogramUpdate(name: String, value: Long): Unit = registry.histogram(fullName(name)).update(value)

  override def start(): Unit = reporter.start(1, TimeUnit.MINUTES)

  override def stop(): Unit = reporter.stop()
}
