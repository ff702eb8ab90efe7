/*
 * Timed event with the same nine Int field names as GeometryDataUserEventType, but declared here
 * rather than inherited.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ResizeUserEventType extends TimedUserEventType {
  
  /**
   * Here w, h, cw and ch have no Boolean companions, while the other five fields do.
   */
  var w:Int = _

  var h:Int = _

  var cw:Int = _

  var ch:Int = _

  var sw:Int  = _

  var swSpecified:Boolean = _

  var sh:Int = _

  var shSpecified:Boolean = _

  var lw:Int = _

  var lwSpecified:Boolean = _

  var lh:Int = _

  var lhSpecified:Boolean = _

  var orientation:Int = _

  var orientationSpecified:Boolean = _
 	  
}
