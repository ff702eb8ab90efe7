/*
 * Converts an XHR open event into an XHROpenTypeV12 record carrying request id, URL and method, or
 * into an XmlHttpRequestOpenSessionEvent via ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.XmlHttpRequestOpenSessionEvent

class XHROpenUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var XHRID: Int = _
  var URL: String = _
  /**
   * The method is held as an Int code and copied unchanged into the record's method field.
   */
  var Method: Int = _

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val retval = super.createWithTime[XHROpenTypeV12] {
      () => new XHROpenTypeV12()
    }

    retval.xhrid = XHRID
    retval.url = URL
    retval.method = Method
    retval
  }

  override def convertToSessionEvent: XmlHttpRequestOpenSessionEvent = ModelParser.parseXHROpenUserEvent(this)
}
