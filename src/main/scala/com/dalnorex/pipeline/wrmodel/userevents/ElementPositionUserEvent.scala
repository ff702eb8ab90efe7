/*
 * Turns an element position record into one or two timed events. A path-changed event comes first
 * when the element's path was declared before, then the position event with size, coordinates and
 * child grid. Conversion to a session event goes through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.Collections.Generic.List
import com.dalnorex.pipeline.wrmodel.events.DOMElementPositionSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._
import scala.collection.Traversable
import scala.collection.mutable.ListBuffer

class ElementPositionUserEvent extends ElementPositionUserEventBase with ITimedUserEventConvertibleMultiBase {
  childElements = new List[ChildElementData]()

  /**
   * The path event is appended before the position event, so whoever reads the result sees the new
   * path first. Example: isFirstPathDeclaration false and isFirstGridDeclaration true gives two
   * events, and both carry the same serialized path.
   */
  override def convert(context: RecordingSerializationContext): Traversable[TimedUserEventType] = {
    val result = new ListBuffer[TimedUserEventType]
    // a path change event precedes the position unless this is the first path declaration
    if (!isFirstPathDeclaration) {
      val elmpath = super.createWithTime(() => new ElementDOMPathChangedUserEventType())
      elmpath.id = elementId
      elmpath.path = SerializationUtils.SerializeElementDomPath(elementDOMLocation.PathData)
      result.append(elmpath)
    }
    val elmpos = super.createWithTime(() => new ElementPositionUserEventType())
    elmpos.id = elementId
    elmpos.w = width
    elmpos.wSpecified = true
    elmpos.h = height
    elmpos.hSpecified = true
    elmpos.x = x
    elmpos.xSpecified = true
    elmpos.y = y
    elmpos.ySpecified = true
    elmpos.children = SerializationUtils.SerializeElementGrid(childElements)
    // The path is attached to the position event only on the first grid declaration.
    if (isFirstGridDeclaration) elmpos.path = SerializationUtils.SerializeElementDomPath(elementDOMLocation.PathData)
    result.append(elmpos)
    result
  }

  override def convertToSessionEvent : DOMElementPositionSessionEvent= ModelParser.parseElementPositionUserEvent(this)
}
