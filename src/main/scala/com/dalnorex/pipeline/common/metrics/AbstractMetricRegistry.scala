package com.dalnorex.pipeline.common.metrics

import java.io.Closeable

/**
 * Meters, timers, counters and histograms by name. A timer runs from timer() until its close().
 */
abstract class AbstractMetricRegistry {
  def mark(name: String): Unit

  def timer(name: String): Closeable

  def counter(name: String): Countable

  def histogramUpdate(name: String, value: Long): Unit

  def start(): Unit

  def stop(): Unit
}

/**
 * Records nothing; the default where no registry is given.
 */
object MetricRegistryStub extends AbstractMetricRegistry {
  private val noCount = new Countable {
    override def inc(): Unit = ()

    override def dec(): Unit = ()
  }

  override def mark(name: String): Unit = ()

  override def timer(name: String): Closeable = new Closeable {
    override def close(): Unit = ()
  }

  override def counter(name: String): Countable = noCount

  override def histogramUpdate(name: String, value: Long): Unit = ()

  override def start(): Unit = ()

  override def stop(): Unit = ()
}
