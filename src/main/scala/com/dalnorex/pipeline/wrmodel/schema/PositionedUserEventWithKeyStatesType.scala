/*
 * Adds an Int b and a Long k to x and y, each paired with a Boolean companion that defaults to
 * false.
 */
package com.dalnorex.pipeline.wrmodel.schema

class PositionedUserEventWithKeyStatesType  extends PositionedUserEventType {
  var b:Int = _

  var bSpecified:Boolean = _

  var k:Long = _
  
  var kSpecified:Boolean = _
  
}
