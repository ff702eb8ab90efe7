/*
 * A resize event that records window, client and scroll sizes and an optional oriented layout.
 * convert copies the sizes into a timed resize record. It fills the layout and scroll fields only
 * when they were supplied and marks each one with its Specified flag.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.ResizeSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class ResizeUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var width: Int = _
  var height: Int = _
  var clientWidth: Int = _
  var clientHeight: Int = _

  var orientedLayout: OrientedLayout = _

  // -1 means the scroll size was not reported
  var scrollWidth: Int = -1
  var scrollHeight: Int = -1

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[ResizeUserEventType](() => new ResizeUserEventType())

    userEvent.w = this.width
    userEvent.h = this.height
    userEvent.cw = this.clientWidth
    userEvent.ch = this.clientHeight

    // A null layout leaves lw, lh and orientation, and their Specified flags, untouched, so all
    // three are present together or absent together.
    if (this.orientedLayout != null) {
      userEvent.lw = this.orientedLayout.layoutViewportWidth
      userEvent.lwSpecified = true

      userEvent.lh = this.orientedLayout.layoutViewportHeight
      userEvent.lhSpecified = true

      userEvent.orientation = this.orientedLayout.orientation
      userEvent.orientationSpecified = true
    }

    // For example, a scrollWidth of 1200 is copied and flagged, while the -1 default is skipped; 0
    // still counts as a reported value.
    if (this.scrollWidth != -1) {
      userEvent.sw = this.scrollWidth
      userEvent.swSpecified = true
    }

    if (this.scrollHeight != -1) {
      userEvent.sh = this.scrollHeight
      userEvent.shSpecified = true
    }

    return userEvent
  }

  override def convertToSessionEvent: ResizeSessionEvent = {
    ModelParser.parseResizeUserEvent(this)
  }
}
