/*
 * A bare exception, with no message or fields, for a missing init event.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class InitEventMissingException() 
	extends Exception
