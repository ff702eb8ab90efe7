/*
 * Timed event with msg, url and line strings, all null until set; line is stored as a String, not
 * a number.
 */
package com.dalnorex.pipeline.wrmodel.schema

class ErrorUserEventType extends TimedUserEventType {
  private var msgField: String = null
  private var urlField: String = null
  private var lineField: String = null

  def msg: String = msgField

  def msg_=(value: String): Unit = {
    msgField = value
  }

  def url: String = urlField

  def url_=(value: String): Unit = {
    urlField = value
  }

  def line: String = lineField

  def line_=(value: String): Unit = {
    lineField = value
  }
}
