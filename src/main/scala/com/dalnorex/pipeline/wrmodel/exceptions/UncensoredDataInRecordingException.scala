/*
 * A bare exception, with no message or fields, for uncensored data in a recording.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class UncensoredDataInRecordingException() 
	extends Exception
