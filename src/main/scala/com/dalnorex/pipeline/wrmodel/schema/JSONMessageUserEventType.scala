/*
 * Timed event whose only added member is a Text string array, null by default.
 */
package com.dalnorex.pipeline.wrmodel.schema

class JSONMessageUserEventType extends TimedUserEventType {

  var Text:Array[String] = _
  
}
