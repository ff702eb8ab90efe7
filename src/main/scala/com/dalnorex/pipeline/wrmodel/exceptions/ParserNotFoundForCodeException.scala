package com.dalnorex.pipeline.wrmodel.exceptions

/**
 * Thrown when no parser can be found for an action code.
 *
 */
class ParserNotFoundForCodeException(actionCode: Char) 
extends Exception {
  /**
   * getMessage stays null; the unmatched action code is exposed only through UserEventCode.
   */
  private var mUserEventCode: Char = '\0' 
  def UserEventCode: Char = mUserEventCode 
  this.mUserEventCode = actionCode 
}
