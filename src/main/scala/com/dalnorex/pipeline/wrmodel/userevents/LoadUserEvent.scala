/*
 * Holds the browser, client and document sizes reported when a page finishes loading, plus an
 * optional oriented layout. convert copies them into a timed load record, and
 * convertToSessionEvent passes the object to ModelParser instead.
 */
package com.dalnorex.pipeline.wrmodel.userevents
import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.LoadSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class LoadUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase{
  var browserWidth: Int = _
	var browserHeight: Int = _

  var clientWidth : Int = _
	var clientHeight : Int = _

  var documentWidth: Int = _
	var documentHeight : Int = _

  // Left unset this is null, which convert treats as having no layout data.
  var orientedLayout: OrientedLayout = _
  
  // All six sizes are marked specified even when zero, and document width and height go into the
  // sw and sh fields.
  def convert(context:RecordingSerializationContext):TimedUserEventType = {
    val userEvent = createWithTime[LoadUserEventType](() => new LoadUserEventType())
    userEvent.cw = this.clientWidth
		userEvent.cwSpecified = true
    userEvent.ch = this.clientHeight
		userEvent.chSpecified = true
    userEvent.w = this.browserWidth
		userEvent.wSpecified = true
    userEvent.h = this.browserHeight
		userEvent.hSpecified = true
    userEvent.sw = this.documentWidth
		userEvent.swSpecified = true
    userEvent.sh = this.documentHeight
		userEvent.shSpecified = true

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

  
  override def convertToSessionEvent: LoadSessionEvent = {
    ModelParser.parseLoadUserEvent(this)
  }
}
