/*
 * Thrown for a duplicate element declaration; the message names the id.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class ElementAlreadyDeclaredException(eid: Int) 
	extends Exception(s"Duplicate declaration for eid=$eid")
