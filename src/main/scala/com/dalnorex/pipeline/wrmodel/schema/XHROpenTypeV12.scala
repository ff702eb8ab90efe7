package com.dalnorex.pipeline.wrmodel.schema

/**
 * XMLHttpRequest instance open method has been invoked
 */
class XHROpenTypeV12
    extends TimedUserEventType
     {

  private var xhridField: Int = 0
  private var urlField: String = null
  /**
   * method is an Int code, not a name, and reads 0 until set; url and Text stay null.
   */
  private var methodField: Int = 0
  private var textField: Array[String] = null

  /**
   * xhr instance id
   */
  def xhrid: Int = xhridField

  def xhrid_=(value: Int): Unit = xhridField = value

  /**
   * request url
   */
  def url: String = urlField

  def url_=(value: String): Unit = urlField = value

  /**
   * http method
   */
  def method: Int = methodField

  def method_=(value: Int): Unit = methodField = value

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = textField = value

}
