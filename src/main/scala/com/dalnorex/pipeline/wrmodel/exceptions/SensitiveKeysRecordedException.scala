package com.dalnorex.pipeline.wrmodel.exceptions

/**
 * Thrown if possibly sensitive key data is detected in a recording.
 *
 */
class SensitiveKeysRecordedException(eventName:String, eventType:Int, modifiersStates:Int, keyCode:Int) 
extends Exception {
  	/**
  	 * Fields are renamed from the arguments: keyCode is stored as Code, and modifiersStates as
  	 * ControlState.
  	 */
  	var EventName: String = null
	var Code: Int = 0
	var ControlState: Int = 0
	var EventType: Int = 0

	this.EventName = eventName;
	this.Code = keyCode;
    this.ControlState = modifiersStates;
	this.EventType = eventType;
}
