/*
 * Timed event pairing a name string with a Text string array; both start null, so readers must
 * check them before use.
 */
package com.dalnorex.pipeline.wrmodel.schema

class FieldUserEventType extends TimedUserEventType {
  private var nameField: String = null
  private var textField: Array[String] = null

  def name: String = nameField

  def name_=(value: String): Unit = {
    nameField = value
  }

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = {
    textField = value
  }
}
