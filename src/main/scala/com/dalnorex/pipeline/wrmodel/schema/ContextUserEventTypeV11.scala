/*
 * Timed context event holding one id string, which starts null.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ContextUserEventTypeV11 extends TimedUserEventType {
  private var idField: String = null

  def id: String = idField

  def id_=(value: String): Unit = {
    idField = value
  }
}
