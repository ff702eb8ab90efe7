/*
 * Converts a completed XHR event into an XHRDoneTypeV12 record, or into an
 * XmlHttpRequestDoneSessionEvent via ModelParser. It fills the request id, status, status text and
 * stream id, and adds the fetch URL and rewrite flag only when fetch data is attached.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.XmlHttpRequestDoneSessionEvent

class XHRDoneUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasDataStreamID {
  /**
   * Overrides the stream id declared by IHasDataStreamID, so code that takes that trait reads and
   * writes this field.
   */
  override var streamId: Int = _
  var XHRID: Int = _
  var Status: Int = _
  /**
   * StatusText is null until assigned, and a null is copied to the record as is.
   */
  var StatusText: String = _
  var XHRFetchData: XHRFetchData = _

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[XHRDoneTypeV12] {
      () => new XHRDoneTypeV12()
    }

    userEvent.xhrid = XHRID
    userEvent.status = Status
    userEvent.statusText = StatusText
    userEvent.streamId = streamId

    // Without XHRFetchData the fetch fields, including applyRewriteRulesSpecified, are left as the
    // record created them.
    if (XHRFetchData ne null) {
      userEvent.fetchURL = XHRFetchData.FetchURL.AbsoluteUri
      userEvent.applyRewriteRules = XHRFetchData.ApplyRewriteRulesInFetcher
      // Marked true whenever fetch data is present, so the flag counts as given even when its
      // value is false.
      userEvent.applyRewriteRulesSpecified = true
    }
    userEvent
  }

  override def convertToSessionEvent: XmlHttpRequestDoneSessionEvent = ModelParser.parseXHRDoneUserEvent(this)
}
