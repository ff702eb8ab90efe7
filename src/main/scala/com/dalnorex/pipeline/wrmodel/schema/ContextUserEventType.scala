/*
 * Same shape as the click event: extends the V11 context event's id with tag, name and href
 * strings, each null until assigned, so readers must check each.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ContextUserEventType extends ContextUserEventTypeV11 {
  private var tagField: String = null
  private var nameField: String = null
  private var hrefField: String = null

  def tag: String = tagField

  def tag_=(value: String): Unit = {
    tagField = value
  }

  def name: String = nameField

  def name_=(value: String): Unit = {
    nameField = value
  }

  def href: String = hrefField

  def href_=(value: String): Unit = {
    hrefField = value
  }
}
