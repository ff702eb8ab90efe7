/*
 * Converts an XHR ready-state change into an XHRStateTypeV12 record holding the request id and
 * ready state, or into an XmlHttpRequestStateSessionEvent via ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.XmlHttpRequestStateSessionEvent

class XHRStateUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase  {
  var XHRID: Int = _
  /**
   * Stored as a plain Int, is not range-checked here, and goes to readyState unchanged.
   */
  var ReadyState: Int = _

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val retval = super.createWithTime[XHRStateTypeV12] {
      () => new XHRStateTypeV12()
    }

    retval.xhrid = XHRID
    retval.readyState = ReadyState
    retval
  }

  override def convertToSessionEvent: XmlHttpRequestStateSessionEvent = ModelParser.parseXHRStateUserEvent(this)
}
