package com.dalnorex.pipeline.processor.logic.calculation.gestures

import com.dalnorex.pipeline.processor.ddr.DeviceData
import com.dalnorex.pipeline.processor.logic.calculation.MetadataContainer
import com.dalnorex.pipeline.processor.logic.calculation.gestures.DoubleTapZoomGestureHandler.{Start, State}
import com.dalnorex.pipeline.wrmodel.events.{Point, ResizeSessionEvent, ScrollSessionEventBase, SessionEventBase, TouchStartSessionEvent}

import com.dalnorex.pipeline.processor.logic.calculation.gestures.Gestures.GestureType

class DoubleTapZoomGestureHandler extends GestureHandler {
  override def createInitialState(metadataContainer: MetadataContainer): GestureCalculationState =
    new State(metadataContainer.apply[DeviceData]())

  override def handle(sessionEvent: SessionEventBase, state: GestureCalculationState): Option[GestureType] = handle(sessionEvent, state.asInstanceOf[State])

  def handle(sessionEvent: SessionEventBase, state: State): Option[GestureType] = {
    state.doubleTapState match {
      // A resize before the second touch goes to the last case, which stores it for the distance
      // check.
      case Start if !sessionEvent.isInstanceOf[ResizeSessionEvent] =>
        sessionEvent match {
          // Only a single-finger touch can begin a double tap, and any other event keeps the
          // handler at Start.
          case touchStartEvent: TouchStartSessionEvent if touchStartEvent.touchCount == 1 =>
            state.addToStack(touchStartEvent)
            state.firstTouchStartEvent = Some(touchStartEvent)
            state.doubleTapState = DoubleTapZoomGestureHandler.FirstTouch
          case _ =>
            state.reset()
        }
        None

      case DoubleTapZoomGestureHandler.FirstTouch if !sessionEvent.isInstanceOf[ResizeSessionEvent] =>
        sessionEvent match {
          // The second tap must also be single-finger, arrive within 400 ms and land close to the
          // first. Otherwise the sequence restarts.
          case touchStartEvent: TouchStartSessionEvent if touchStartEvent.touchCount == 1 &&
            state.isTimeFrameBetweenTwoEventsValid(touchStartEvent, DoubleTapZoomGestureHandler.MAX_TIME_INTERVAL_BETWEEN_TOUCHES) &&
            isTouchCloseToFirst(touchStartEvent, state) =>
              state.addToStack(sessionEvent)
              state.doubleTapState = DoubleTapZoomGestureHandler.SecondTouch
          case _ =>
            state.reset()
        }
        None

      case DoubleTapZoomGestureHandler.SecondTouch =>
        // Once two taps are seen, scroll events are stacked while the 3000 ms window holds, and a
        // resize within it reports the double tap.
        state.isTimeFrameBetweenTwoEventsValid(sessionEvent, DoubleTapZoomGestureHandler.MAX_TIME_INTERVAL_FROM_LAST_TOUCH_TO_RESIZE) match {
          case true =>
            sessionEvent match {
                case scrollEvent: ScrollSessionEventBase =>
                  state.addToStack(sessionEvent)
                  None
                case resizeEvent: ResizeSessionEvent =>
                  Some(Gestures.DoubleTap)
                case _ =>
                  state.reset()
                  None
            }
          case false =>
            state.reset()
            None
        }

      case _ =>
        sessionEvent match {
          case resizeEvent: ResizeSessionEvent =>
            state.lastResizeSessionEvent = Some(resizeEvent)
            state.reset()
        }
        None
    }
  }

  /**
    * Indicated whether a touch in a double tap zoom gesture is close enough to the first tap.
    * @param secondTouchEvent The later touch event
    * @param state The current calculation state
    * @return True if the second touch is close to the first, otherwise returns false.
    */
  def isTouchCloseToFirst(secondTouchEvent: TouchStartSessionEvent, state: DoubleTapZoomGestureHandler.State): Boolean = {
    val touchCloseToFirst = for {
      firstTouchEvent <- state.firstTouchStartEvent
      lastResizeEvent <- state.lastResizeSessionEvent
    } yield {
      // Euclidean distance in grid pixels. Example: a 30 by 40 offset gives 50 pixels.
      val distance = measureTwoPointsDistance(firstTouchEvent.gridPoint, secondTouchEvent.gridPoint)
      val tenthOfAnInchPerPixel = calculateTenthOfAnInchPerPixel(lastResizeEvent, state.deviceData)
      // Example: 50 pixels at 0.05 gives 2.5, well within MAX_PHYSICAL_DISTANCE of 40.
      val physicalDistance = tenthOfAnInchPerPixel * distance
      physicalDistance <= DoubleTapZoomGestureHandler.MAX_PHYSICAL_DISTANCE
    }
    // This is false when either the first touch or a resize event has not been recorded, so no
    // second touch passes without a stored resize.
    touchCloseToFirst.getOrElse(false)
  }

  /**
    * Calculated the number of 10th of an inch are in a pixel, according to the last resize event and the device
    * data.
    * @param lastResizeEvent The last resize event to determine the current orientation
    * @param deviceData The static data about the device
    * @return The calculated 10th of an inch per pixel
    */
  def calculateTenthOfAnInchPerPixel(lastResizeEvent: ResizeSessionEvent, deviceData: DeviceData): Double = {
    val viewportWidth = lastResizeEvent.client.width
    val viewportHeight = lastResizeEvent.client.height
    val isLandscape = viewportWidth > viewportHeight
    val physicalLongLength = Math.max(deviceData.displayWidth, deviceData.displayHeight)
    val physicalShortLength = Math.min(deviceData.displayWidth, deviceData.displayHeight)
    (isLandscape) match {
      case true => physicalLongLength.toDouble / viewportWidth
      case false => physicalShortLength.toDouble / viewportWidth
    }
  }

  private def measureTwoPointsDistance(first: Point, second: Point): Double = {
    val horizontalDistance = Math.abs(first.x - second.x)
    val verticalDistance = Math.abs(first.y - second.y)
    Math.sqrt(Math.pow(horizontalDistance, 2) + Math.pow(verticalDistance, 2))
  }
}

object DoubleTapZoomGestureHandler {
  final val MAX_PHYSICAL_DISTANCE = 40 // Given in 10th of an inch
  final val MAX_TIME_INTERVAL_BETWEEN_TOUCHES = 400 // ms
  final val MAX_TIME_INTERVAL_FROM_LAST_TOUCH_TO_RESIZE = 3000 // ms

  sealed trait DoubleTapState
  case object Start extends DoubleTapState
  case object FirstTouch extends DoubleTapState
  case object SecondTouch extends DoubleTapState

  class State(val deviceData: DeviceData,
              var doubleTapState: DoubleTapState = Start,
              var firstTouchStartEvent: Option[TouchStartSessionEvent] = None,
              var lastResizeSessionEvent : Option[ResizeSessionEvent] = None) extends ComplexGestureState {
    /**
     * lastResizeSessionEvent is deliberately kept across resets, since the orientation it gives is
     * still needed for later gestures.
     */
    override def reset(): Unit = {
      super.reset()
      doubleTapState = Start
      firstTouchStartEvent = None
    }
  }
}
