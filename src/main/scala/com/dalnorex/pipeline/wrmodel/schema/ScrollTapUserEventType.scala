/*
 * Positioned event adding the Int fields eid, angle and speed, each 0 until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ScrollTapUserEventType  extends PositionedUserEventType {
	
	var eid:Int = _

	var angle:Int = _

	var speed:Int = _
	  
}
