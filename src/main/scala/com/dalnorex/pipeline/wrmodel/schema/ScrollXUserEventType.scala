/*
 * Timed event declaring its own Int x rather than inheriting it from PositionedUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ScrollXUserEventType extends TimedUserEventType {
  
  var x:Int = _
  
}
