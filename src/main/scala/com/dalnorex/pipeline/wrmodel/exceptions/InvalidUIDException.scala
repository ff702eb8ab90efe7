/*
 * Thrown with a message that contains the rejected UID value.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class InvalidUIDException(uid: Long) 
	extends Exception("Invalid UID: " + uid)
