/*
 * Timed event with a single Int y, separate from the y in PositionedUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ScrollYUserEventType extends TimedUserEventType {
  
  var y:Int = _
  
}
