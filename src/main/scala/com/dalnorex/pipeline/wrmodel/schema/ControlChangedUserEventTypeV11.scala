/*
 * Timed event carrying two Int values, id and v, both zero until their setters run.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ControlChangedUserEventTypeV11 extends TimedUserEventType {
  private var idField: Int = 0
  private var vField: Int = 0

  def id: Int = idField

  def id_=(value: Int): Unit = {
    idField = value
  }

  def v: Int = vField

  def v_=(value: Int): Unit = {
    vField = value
  }
}
