package com.dalnorex.pipeline.processor.logic.calculation.gestures

import com.dalnorex.pipeline.processor.logic.calculation.MetadataContainer
import com.dalnorex.pipeline.processor.logic.calculation.gestures.Gestures.{GestureType, Pinch}
import com.dalnorex.pipeline.processor.logic.calculation.gestures.PinchZoomGestureHandler._
import com.dalnorex.pipeline.wrmodel.events.{SessionEventBase, _}

import scala.math._

/**
  * The following class will find PinchZoom Gestures
  * if two touches are made quickly after each other or at the same time on different locations of the screen,
  * followed with Screen resize, then one or more scroll events, then another screen resize,
  * then it is considered as PinchZoom
  */
class PinchZoomGestureHandler() extends GestureHandler {

  override def createInitialState(metadataContainer: MetadataContainer): GestureCalculationState = new State()

  /**
   * The cast requires the state to be one made by this handler's createInitialState; any other
   * state type throws ClassCastException.
   */
  override def handle(sessionEvent: SessionEventBase, state: GestureCalculationState): Option[GestureType] = handle(sessionEvent, state.asInstanceOf[State])

  def handle(sessionEvent: SessionEventBase, state: State): Option[GestureType] = {
    (state.pinchZoomState, sessionEvent) match {
      case (Start, ev: TouchStartSessionEvent) =>
        state.firstTouchStartEvent = Some(ev)
        state.pinchZoomState = FirstTouch
        state.addToStack(sessionEvent)      //@note no need to keep this on stack, keep for now to see how this works for later changes, could be removed
        None

      case (FirstTouch, ev: TouchStartSessionEvent) if ev.touchCount > 1 && state.isTimeFrameBetweenTwoEventsValid(ev, PinchZoomGestureHandler.MAX_TIME_INTERVAL_BETWEEN_TOUCHES) =>
        state.secondTouchStartEvent = Some(ev)
        state.pinchZoomState = SecondTouch
        state.addToStack(sessionEvent)      //@note no need to keep this on stack, keep for now to see how this works for later changes, could be removed
        None

      case ((SecondTouch | AverageTouch), ev: ResizeSessionEvent) if state.isTimeFrameBetweenTwoEventsValid(ev, PinchZoomGestureHandler.MAX_TIME_INTERVAL_TO_RESIZE) =>
        state.addToStack(ev)
        state.pinchZoomState = FirstResize
        None

      // Both stored touches are always set in SecondTouch and AverageTouch, so the get calls in
      // handleTouch cannot fail. A touch outside the time window leaves the state unchanged rather
      // than resetting it.
      case ((SecondTouch | AverageTouch), ev: TouchStartSessionEvent) =>
        handleTouch(ev, state)
        None

      // A scroll may follow the touches directly, with no resize first. Repeated scrolls keep the
      // Scroll state.
      case ((SecondTouch | AverageTouch | FirstResize | Scroll), ev: ScrollSessionEventBase) if state.isTimeFrameBetweenTwoEventsValid(ev, PinchZoomGestureHandler.MAX_TIME_INTERVAL_TO_RESIZE) =>
        state.addToStack(ev)
        state.pinchZoomState = Scroll
        None

      case (Scroll, ev: ResizeSessionEvent) if state.isTimeFrameBetweenTwoEventsValid(ev, PinchZoomGestureHandler.MAX_TIME_INTERVAL_TO_RESIZE) =>
        // The state is not reset here, so it stays Scroll after a Pinch is reported.
        Some(Pinch)

      // This also catches events whose guard failed above, such as a second touch that comes too
      // late or has one finger.
      case _ =>
        state.reset()
        None
    }
  }

  private def handleTouch(touchStartEvent: TouchStartSessionEvent, state: State) {
    if (state.isTimeFrameBetweenTwoEventsValid(touchStartEvent, PinchZoomGestureHandler.MAX_TIME_INTERVAL_BETWEEN_TOUCHES)) {
      if (touchStartEvent.touchCount == 1) {
        if (isPreviousAndCurrentTouchesAreAverage(
          state.firstTouchStartEvent.get,
          state.secondTouchStartEvent.get,
          touchStartEvent)) {
          state.addToStack(touchStartEvent)
          state.pinchZoomState = AverageTouch
        }
        else {
          state.reset()
        }
      }
      else if (state.pinchZoomState != SecondTouch) {
        state.reset()
      }
    }
  }

  private def isPreviousAndCurrentTouchesAreAverage(firstTouchStartEvent: TouchStartSessionEvent, secondTouchStartEvent: TouchStartSessionEvent, currentTouchStartEvent: TouchStartSessionEvent): Boolean = {
    if (currentTouchStartEvent.touchCount == 1) {
      val avgHorizontalLocation = (firstTouchStartEvent.gridPoint.x + secondTouchStartEvent.gridPoint.x) / 2
      val avgVerticalLocation = (firstTouchStartEvent.gridPoint.y + secondTouchStartEvent.gridPoint.y) / 2
      // The single touch must be less than 2 from the midpoint on both axes, e.g. touches at x 10
      // and 20 give 15, so x must be above 13 and below 17.
      val isFirstAndSecondTouchesAreAverage = (abs(avgHorizontalLocation - currentTouchStartEvent.gridPoint.x) < 2 ) && (abs(avgVerticalLocation - currentTouchStartEvent.gridPoint.y) < 2)

      if(isFirstAndSecondTouchesAreAverage) {
        return true
      }
    }

    false
  }
}

object PinchZoomGestureHandler {

  sealed trait PinchZoomState

  case object Start extends PinchZoomState

  case object FirstTouch extends PinchZoomState

  case object SecondTouch extends PinchZoomState

  case object AverageTouch extends PinchZoomState

  case object FirstResize extends PinchZoomState

  case object Scroll extends PinchZoomState

  final val MAX_TIME_INTERVAL_BETWEEN_TOUCHES = 400
  final val MAX_TIME_INTERVAL_FOR_SCROLLING = 3000
  final val MAX_TIME_INTERVAL_TO_RESIZE = 3000

  /**
    * Calculation state of the PinchZoom gesture: the current step and the first two touches seen
    */
  class State(
               var pinchZoomState: PinchZoomState = Start,
               var firstTouchStartEvent: Option[TouchStartSessionEvent] = None,
               var secondTouchStartEvent: Option[TouchStartSessionEvent] = None
             ) extends ComplexGestureState {

    /**
     * This clears the step and both stored touches together, so the next gesture starts from
     * Start.
     */
    override def reset() {
      super.reset()
      pinchZoomState = Start
      firstTouchStartEvent = None
      secondTouchStartEvent = None
    }
  }

}
