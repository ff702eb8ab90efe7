/*
 * Counts the gestures in one session's timeline and stores them as GesturesMetadata. Each of the
 * three handlers gets fresh state per call, then sees every event in order and may emit gestures,
 * which are tallied by type. The container must already hold IndexedSessionEvents.
 */
package com.dalnorex.pipeline.processor.logic.calculation.gestures

import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents

import com.dalnorex.pipeline.processor.logic.calculation.{Calculator, MetadataContainer}

class GesturesCalculator extends Calculator
{

  final val gestureHandlers =
    Array[GestureHandler](
      new TapGestureHandler(),
      new PinchZoomGestureHandler(),
      new DoubleTapZoomGestureHandler()
    )

  override val calculatedType: Class[_] = classOf[GesturesMetadata]

  override def calculate(metadataContainer: MetadataContainer) : Unit =
  {
    val events = metadataContainer[IndexedSessionEvents]
    val handlersAndState = gestureHandlers.map(h => {
      (h, h.createInitialState(metadataContainer)) }
    )

    // every handler sees every timeline event with its own state; gestures are counted by type
    val gesturesCount = events.timeLineEvents.view.flatMap(evt => {
        handlersAndState.flatMap { case (handler, state) => {
          handler.handle(evt, state)
        }}
      }
    ).groupBy( x => x ).mapValues(_.size).withDefaultValue(0)

    // zoomCount adds double-taps and pinches, so 2 double-taps and 1 pinch give 3.
    val result = GesturesMetadata(events.isMobile,
      gesturesCount(Gestures.Tap),
      gesturesCount(Gestures.DoubleTap) + gesturesCount(Gestures.Pinch))

    metadataContainer.put(result)
  }
}
