/*
 * Extends KeyUserEventType directly, so it has cc but no kc field, unlike KeyDownUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class KeyPressUserEventType extends KeyUserEventType {
  var cc:String = _
}
