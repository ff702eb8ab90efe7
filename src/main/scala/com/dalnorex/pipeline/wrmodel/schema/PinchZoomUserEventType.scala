/*
 * Positioned event adding the Int fields eid and scale, both 0 until set.
 */
package com.dalnorex.pipeline.wrmodel.schema

class PinchZoomUserEventType  extends PositionedUserEventType {
  
  var eid:Int = _

  var scale:Int = _
  
}
