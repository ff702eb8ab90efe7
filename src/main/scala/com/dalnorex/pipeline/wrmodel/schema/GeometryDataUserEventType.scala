/*
 * Mutable event record extending TimedUserEventType with nine Int fields, each declared beside a
 * Boolean companion. InitUserEventType and LoadUserEventType reuse it without adding anything.
 */
package com.dalnorex.pipeline.wrmodel.schema

class GeometryDataUserEventType extends TimedUserEventType {
  
	/**
	 * Every field starts at 0 or false through `= _`, and nothing here links a value to its flag,
	 * so callers must set both.
	 */
	var w:Int = _
	  
	var wSpecified:Boolean = _
	  
	var h:Int = _
	  
	var hSpecified:Boolean = _
	  
  var cw:Int = _
	  
	var cwSpecified:Boolean = _
	  
	var ch:Int = _
	  
	var chSpecified:Boolean = _
	  
	var lw:Int = _
	 
	var lwSpecified:Boolean = _
	  
	var lh:Int = _
	  
	var lhSpecified:Boolean = _
	  
	var sw:Int = _
	  
	var swSpecified:Boolean = _
	  
	var sh:Int = _
	  
	var shSpecified:Boolean = _
	  
	var orientation:Int = _
	  
	var orientationSpecified:Boolean = _
	  
}
