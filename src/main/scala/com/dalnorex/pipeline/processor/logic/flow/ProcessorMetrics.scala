/*
 * Names the processor's metrics and gives a per-session scope: building a SessionMetrics starts
 * the end-to-end timer and counts the session as in flight, and close stops the timer and removes
 * it.
 */
package com.dalnorex.pipeline.processor.logic.flow

import java.io.Closeable

import com.dalnorex.pipeline.common.metrics.{AbstractMetricRegistry, Countable}

object ProcessorMetrics {

  final val totalCalculation = "totalCalculation"
  final val endToEndProcessing = "endToEndProcessing"
  final val currentlyProcessed = "currentlyProcessed"
  final val storageUpload = "storageUpload"
  final val storageHandling = "storageHandling"
  final val laggingSessions = "laggingSessions"
  final val deadLetterSessions = "deadLetterSessions"
}

class SessionMetrics(val metricRegistry:AbstractMetricRegistry) extends AutoCloseable {

  private val end2EndTimer: Closeable =metricRegistry.timer(ProcessorMetrics.endToEndProcessing)
  private val currentlyProcessed: Countable = metricRegistry.counter(ProcessorMetrics.currentlyProcessed)

  currentlyProcessed.inc()

  /**
   * Call once per instance, since each call decrements the in-flight counter again.
   */
  override def close(): Unit = {
    end2EndTimer.close()
    currentlyProcessed.dec()

  }

}
