/*
 * Timed event whose Text is an array of strings, null until assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ExecUserEventType extends TimedUserEventType {
  private var textField: Array[String] = null

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = {
    textField = value
  }
}
