/*
 * Timed event adding an Int id, which is 0 by default.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ResetUserEventTypeV11 extends TimedUserEventType {
	
	var id:Int = _
	  
}
