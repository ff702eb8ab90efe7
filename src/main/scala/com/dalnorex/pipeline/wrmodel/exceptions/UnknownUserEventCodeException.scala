package com.dalnorex.pipeline.wrmodel.exceptions

/**
 * Thrown when no parser can be found for a user event code.
 *
 */
class UnknownUserEventCodeException(actionCode: String) 
extends Exception {
   private var mUserEventCode: String = null 
  def UserEventCode: String = mUserEventCode 
  this.mUserEventCode = actionCode 
  
  /**
   * Only toString is overridden, so getMessage stays null and the text omits the class name.
   */
  override def toString(): String = {
    "Didn't find any suitable parser for code " + actionCode;
  }
}
