/*
 * Timed event carrying a Text string array, with the same shape as the HTMLChecksum and
 * JSONMessage types.
 */
package com.dalnorex.pipeline.wrmodel.schema

class NoteUserEventType extends TimedUserEventType {

  var Text:Array[String] = _
  
}
