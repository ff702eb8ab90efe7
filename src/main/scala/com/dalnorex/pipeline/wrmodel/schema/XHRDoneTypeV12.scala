/*
 * Records a finished XHR as a stream-referencing event, so it carries a streamId besides its own
 * xhrid, HTTP status and statusText, final fetch URL, rewrite flag and text lines. Each field is a
 * plain var behind a getter and setter pair. Ints and booleans default to 0 and false, and the
 * strings and the array default to null. applyRewriteRules has a companion Specified flag that its
 * own setter never touches.
 */
package com.dalnorex.pipeline.wrmodel.schema

/**
 * XHR has been completed
 */
class XHRDoneTypeV12
    extends StreamReferencingUserEventTypeV12
     {

  private var xhridField: Int = 0
  private var statusField: Int = 0
  private var statusTextField: String = null
  private var fetchURLField: String = null
  private var applyRewriteRulesField: Boolean = false
  /**
   * Lets a false applyRewriteRules be told apart from an absent one, so set it together with the
   * value.
   */
  private var applyRewriteRulesFieldSpecified: Boolean = false
  private var textField: Array[String] = null

  /**
   * xhr instance id
   */
  def xhrid: Int = xhridField

  def xhrid_=(value: Int): Unit = xhridField = value

  /**
   * http status
   */
  def status: Int = statusField

  def status_=(value: Int): Unit = statusField = value

  /**
   * http statusText
   */
  def statusText: String = statusTextField

  def statusText_=(value: String): Unit = statusTextField = value

  /**
   * response url after redirects
   */
  def fetchURL: String = fetchURLField

  def fetchURL_=(value: String): Unit = fetchURLField = value

  /**
   * did we apply rewrite to this xhr content
   */
  def applyRewriteRules: Boolean = applyRewriteRulesField

  def applyRewriteRules_=(value: Boolean): Unit = applyRewriteRulesField = value

  def applyRewriteRulesSpecified: Boolean = applyRewriteRulesFieldSpecified

  def applyRewriteRulesSpecified_=(value: Boolean): Unit = applyRewriteRulesFieldSpecified = value

  def Text: Array[String] = textField

  def Text_=(value: Array[String]): Unit = textField = value
}
