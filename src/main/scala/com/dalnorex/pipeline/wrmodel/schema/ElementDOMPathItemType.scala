/*
 * Mutable record for one step of an element path: Int tagCode and index, optional Int type and
 * parentid, and id, name and ctid strings that start null. Each optional Int has a Boolean
 * companion, because a value of zero cannot otherwise be told apart from one that was never given.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ElementDOMPathItemType {
  private var tagCodeField: Int = 0
  private var indexField: Int = 0
  private var idField: String = null
  private var nameField: String = null
  private var typeField: Int = 0
  private var typeFieldSpecified: Boolean = false
  private var ctidField: String = null
  private var parentidField: Int = 0
  private var parentidFieldSpecified: Boolean = false

  def tagCode: Int = tagCodeField

  def tagCode_=(value: Int): Unit = {
    tagCodeField = value
  }

  def index: Int = indexField

  def index_=(value: Int): Unit = {
    indexField = value
  }

  def id: String = idField

  def id_=(value: String): Unit = {
    idField = value
  }

  def name: String = nameField

  def name_=(value: String): Unit = {
    nameField = value
  }

  // exposes the "type" attribute
  def cstype: Int = typeField

  /**
   * Writes the same typeField that cstype reads; typeSpecified is left unchanged, so callers must
   * set it separately.
   */
  def cstype_=(value: Int): Unit = {
    typeField = value
  }

  def typeSpecified: Boolean = typeFieldSpecified

  def typeSpecified_=(value: Boolean): Unit = {
    typeFieldSpecified = value
  }

  def ctid: String = ctidField

  def ctid_=(value: String): Unit = {
    ctidField = value
  }

  def parentid: Int = parentidField

  /**
   * Like cstype_=, this leaves parentidSpecified as it was.
   */
  def parentid_=(value: Int): Unit = {
    parentidField = value
  }

  def parentidSpecified: Boolean = parentidFieldSpecified

  def parentidSpecified_=(value: Boolean): Unit = {
    parentidFieldSpecified = value
  }
}
