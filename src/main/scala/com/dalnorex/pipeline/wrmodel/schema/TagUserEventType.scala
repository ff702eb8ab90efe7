/*
 * Timed tagging event holding a string array that stays null until Text is assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema;

/**
 *  custom tagging
 */
class TagUserEventType
    extends TimedUserEventType {

  private var textField: Array[String] = null

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = textField = value

}
