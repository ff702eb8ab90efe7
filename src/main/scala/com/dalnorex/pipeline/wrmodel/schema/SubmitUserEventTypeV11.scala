/*
 * Timed event carrying an integer id and a url; id starts at 0 and url is null until set.
 */
package com.dalnorex.pipeline.wrmodel.schema

class SubmitUserEventTypeV11
    extends TimedUserEventType
     {

  private var idField: Int = 0
  private var urlField: String = null

  def id: Int = idField

  def id_=(value: Int): Unit = idField = value

  def url: String = urlField

  def url_=(value: String): Unit = urlField = value

}
