/*
 * Timed event pairing an Int id with an array of path items; the array stays null rather than
 * empty until a path is assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementDOMPathChangedUserEventType extends TimedUserEventType {
  private var pathField: Array[ElementDOMPathItemType] = null
  private var idField: Int = 0

  def path: Array[ElementDOMPathItemType] = pathField

  def path_=(value: Array[ElementDOMPathItemType]): Unit = {
    pathField = value
  }

  def id: Int = idField

  def id_=(value: Int): Unit = {
    idField = value
  }
}
