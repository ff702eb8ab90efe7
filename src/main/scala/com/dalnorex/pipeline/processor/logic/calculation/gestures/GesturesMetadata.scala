/*
 * Holds one session's gesture result: mobile flag, tap count and combined zoom count.
 */
package com.dalnorex.pipeline.processor.logic.calculation.gestures

case class GesturesMetadata(isMobileRecording: Boolean, tapCount : Int, zoomCount : Int)
