/*
 * Classifies session events into gesture kinds through a handler interface that pairs each handler
 * with its own state object. A handler first builds that state from a metadata container, then
 * receives each event together with the state. The tap handler keeps no state and reports a tap
 * for each touch-start event.
 */
package com.dalnorex.pipeline.processor.logic.calculation.gestures

import com.dalnorex.pipeline.processor.logic.calculation.MetadataContainer
import com.dalnorex.pipeline.wrmodel.events.SessionEventBase
import com.dalnorex.pipeline.wrmodel.events.SessionEventTypes

object Gestures {


  sealed trait GestureType

  case object Tap extends GestureType

  case object DoubleTap extends GestureType

  case object Pinch extends GestureType

}

trait GestureHandler {
  def handle(sessionEvent: SessionEventBase, state: GestureCalculationState): Option[Gestures.GestureType]

  def createInitialState(metadataContainer: MetadataContainer): GestureCalculationState

}

trait GestureCalculationState

trait ComplexGestureState extends GestureCalculationState {
  /**
   * Holds only the latest event, because addToStack replaces it rather than pushing.
   */
  private var lastEvent: Option[SessionEventBase] = None

  def reset() = lastEvent = None

  def addToStack(event: SessionEventBase) = lastEvent = Some(event)

  def isTimeFrameBetweenTwoEventsValid(event: SessionEventBase, interval: Int): Boolean = {
    // False when no event is stored; e.g. stored time 1000, new 1250, interval 300: 250 <= 300
    // gives true.
    lastEvent.exists(x => event.eventTime - x.eventTime <= interval)
  }
}

class TapGestureHandler extends GestureHandler {
  override def createInitialState(metadataContainer: MetadataContainer): GestureCalculationState = new GestureCalculationState {}

  override def handle(sessionEvent: SessionEventBase, state: GestureCalculationState): Option[Gestures.GestureType] = sessionEvent.sessionEventType match {
    case SessionEventTypes.TouchStart => Some(Gestures.Tap)
    case _ => None
  }
}
