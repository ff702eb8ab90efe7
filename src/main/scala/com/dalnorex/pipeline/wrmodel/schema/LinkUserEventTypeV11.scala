/*
 * Timed event adding an Int id and a String url, which default to 0 and null.
 */
package com.dalnorex.pipeline.wrmodel.schema

class LinkUserEventTypeV11 extends TimedUserEventType {
	
	var id:Int = _
	  
	var url:String = _  
	
}
