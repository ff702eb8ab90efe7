/*
 * Timed event holding one Int id, zero until set.
 */
package com.dalnorex.pipeline.wrmodel.schema

class FocusUserEventTypeV11 extends TimedUserEventType {
  private var idField: Int = 0

  def id: Int = idField

  def id_=(value: Int): Unit = {
    idField = value
  }
}
