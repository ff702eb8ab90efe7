/*
 * A bare exception, with no message or fields, for terminating a recording.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class TerminateRecordingException()
 	extends Exception
