/*
 * Timed event holding a Text string array, which stays null until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class HTMLChecksumUserEventType extends TimedUserEventType {
  
  var Text:Array[String] = _
  
}
