/*
 * Timed event adding one Int id, which stays 0 until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseOverUserEventTypeV11 extends TimedUserEventType {
	
	var id:Int = _
  
}
