/*
 * Turns a change in an element's position into one timed ElementPositionUserEventType. The event
 * carries the element id, size, coordinates and serialized child grid. Conversion to a session
 * event is handed to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.Collections.Generic.List
import com.dalnorex.pipeline.wrmodel.events.DOMElementPositionChangedSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ElementPositionUserEventType, TimedUserEventType}

class ElementPositionChangedUserEvent extends ElementPositionUserEventBase with ITimedUserEventConvertibleBase {
  // Replaces the base class's null default with an empty list, so the grid serializer gets a list.
  childElements = new List[ChildElementData]()

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val retval = super.createWithTime(() => new ElementPositionUserEventType())
    retval.id = elementId
    retval.w = width
    // Each Specified flag is set to true next to its value, so all four dimensions are always
    // marked as present.
    retval.wSpecified = true
    retval.h = height
    retval.hSpecified = true
    retval.x = x
    retval.xSpecified = true
    retval.y = y
    retval.ySpecified = true
    retval.children = SerializationUtils.SerializeElementGrid(childElements)
    // The DOM path is written only with the first grid declaration. Later events carry only the
    // grid.
    if (isFirstGridDeclaration) retval.path = SerializationUtils.SerializeElementDomPath(elementDOMLocation.PathData)
    retval
  }
  override def convertToSessionEvent = ModelParser.parseElementPositionChangedUserEvent(this)
}
