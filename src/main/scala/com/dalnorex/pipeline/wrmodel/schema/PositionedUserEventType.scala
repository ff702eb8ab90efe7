/*
 * Timed event adding Int x and y, which the PinchZoom, ScrollTap and key-state subclasses inherit.
 */
package com.dalnorex.pipeline.wrmodel.schema

class PositionedUserEventType extends TimedUserEventType {
  
	var x:Int = _

	var y:Int = _
	  
}
