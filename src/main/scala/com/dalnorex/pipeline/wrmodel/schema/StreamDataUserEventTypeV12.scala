/*
 * Adds a Text string array to StreamReferencingUserEventTypeV12, null until set.
 */
package com.dalnorex.pipeline.wrmodel.schema

class StreamDataUserEventTypeV12  extends StreamReferencingUserEventTypeV12 {

  var Text:Array[String] = _
  
}
