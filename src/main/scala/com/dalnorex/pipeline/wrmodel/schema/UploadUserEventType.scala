/*
 * Timed event holding one Int count, which is 0 until a setter assigns it.
 */
package com.dalnorex.pipeline.wrmodel.schema

class UploadUserEventType
    extends TimedUserEventType
     {

  private var countField: Int = 0

  def count: Int = countField

  def count_=(value: Int): Unit = countField = value

}
