/*
 * Subtype of StreamReferencingUserEventTypeV12 adding a Text string array that starts null.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ExternExecUserEventType extends StreamReferencingUserEventTypeV12 {
  private var textField: Array[String] = null

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = {
    textField = value
  }
}
