/*
 * Timed event adding a Long k with a Boolean kSpecified companion, starting at 0 and false.
 */
package com.dalnorex.pipeline.wrmodel.schema

class KeyUserEventType extends TimedUserEventType {
	
	var k:Long = _
	  
	var kSpecified:Boolean = _

}
