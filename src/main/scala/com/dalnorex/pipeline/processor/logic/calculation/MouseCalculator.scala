/*
 * Counts a session's mouse move, down and up events and stores the counts, each capped at a
 * configured maximum, as a MouseMetadata in the metadata container. It reads the
 * IndexedSessionEvents already stored there.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.wrmodel.events.SessionEventTypes

import scala.collection.immutable

case class MouseMetadata(
  moveCount: Int,
  downCount: Int,
  upCount: Int
)

class MouseCalculator(configuration: Configuration) extends Calculator {
  override val calculatedType: Class[_] = classOf[MouseMetadata]

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val indexedEvents = metadataContainer[IndexedSessionEvents]
    // The setting is read on every call, and a non-numeric value makes toInt throw.
    val maxMouseEventsCount = configuration("Processor", "MaxMouseEventsCount").toInt

    // withDefaultValue(0) makes an event type with no events count as zero instead of failing on
    // lookup.
    val mouseEventsByType: immutable.Map[SessionEventTypes.EventType, Int] = indexedEvents.mouseEvents.view.groupBy(_.sessionEventType).mapValues(_.size).withDefaultValue(0)
    // For example, 1500 move events with a maximum of 1000 give moveCount 1000.
    val result = MouseMetadata(
      moveCount = Math.min(mouseEventsByType(SessionEventTypes.MouseMove), maxMouseEventsCount),
      downCount = Math.min(mouseEventsByType(SessionEventTypes.MouseDown), maxMouseEventsCount),
      upCount = Math.min(mouseEventsByType(SessionEventTypes.MouseUp), maxMouseEventsCount)
    )
    metadataContainer.put(
      result
    )
  }
}
