/*
 * Key event adding a String kc, null until set; KeyDownUserEventType and KeyUpUserEventType extend
 * it.
 */
package com.dalnorex.pipeline.wrmodel.schema

class KeyCodedUserEventType extends KeyUserEventType {
  var kc:String = _
}
