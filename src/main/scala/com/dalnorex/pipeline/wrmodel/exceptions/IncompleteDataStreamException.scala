/*
 * Signals an incomplete data stream, exposing the given ids as read-only PID and SID.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class IncompleteDataStreamException(pid: Long, sid: Long) 
	extends Exception {
  private var mPID = 0L
  private var mSID = 0L

  def PID: Long = mPID
  def SID: Long = mSID

  this.mPID = pid
  this.mSID = sid
}
