/*
 * Holds the properties a recorder reports when a session starts and offers two conversions.
 * convert builds a timed init record that carries only the client size, the browser size and, when
 * present, the layout viewport. convertToSessionEvent instead passes the whole object to
 * ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents
import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.InitializationSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class InitUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase{
  var navigator: String = ""
  var platform: String = ""
  var screenWidth: Int = 0
  var screenHeight: Int = 0
  var browserWindowLeft: Int = 0
  var browserWindowTop: Int = 0
  var screenDepth: Int = 0
  var initTime: Long = 0
  var timeZone: String = "0"
  var browserWidth: Int = 0
  var browserHeight: Int = 0
  var clientWidth : Int = 0
	var clientHeight : Int = 0
  var eventMask: Long = 0
  var cookieFlag: String = ""
  var language: String = "" //@TODO: do we parse this? do we create a struct?

  var UID1: Long = 0
  var UID2: Long = 0
  var recorderVersionMajor : Int = 0
	var recorderVersionMinor: Int = 0

  var historyLength: Int = 0
  var isClassifiedInThisSession: Boolean = false
  var orientedLayout:OrientedLayout = null
  var isMobile: Boolean = false
	var devicePixelRatio: Float = _
  var pageViewCounters: WRPageviewCounters = null

  // Each size is copied with its Specified flag set to true, so the record reports it even when
  // the value is still the default zero.
  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = createWithTime[InitUserEventType](() => new InitUserEventType())
    userEvent.cw = this.clientWidth
		userEvent.cwSpecified = true
		userEvent.ch = this.clientHeight
		userEvent.chSpecified = true
    userEvent.w = this.browserWidth
		userEvent.wSpecified = true
		userEvent.h = this.browserHeight
    userEvent.hSpecified = true

    // Layout width, height and orientation are written only when a layout was assigned; with the
    // default null those fields stay unspecified.
    if(this.orientedLayout != null){
      userEvent.lw = this.orientedLayout.layoutViewportWidth
      userEvent.lwSpecified = true

      userEvent.lh = this.orientedLayout.layoutViewportHeight
      userEvent.lhSpecified = true

      userEvent.orientation = this.orientedLayout.orientation
      userEvent.orientationSpecified = true
    }

    userEvent
  }

  override def convertToSessionEvent: InitializationSessionEvent = {
    ModelParser.parseInitUserEvent(this)
  }

}
