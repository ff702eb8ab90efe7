/*
 * Timed event adding an Int Orientation with no Boolean companion, unlike the orientation field in
 * GeometryDataUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class OrientationChangeUserEventType extends TimedUserEventType {

	var Orientation:Int = _
  
}
