/*
 * Turns one element's DOM path change, plus the path changes it caused in dependant elements, into
 * a list of time-stamped path records, one for each element. Each path is serialized by
 * SerializationUtils, and the session-event form comes from the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import System.Linq.Enumerable
import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.analytics.ElementDOMPathItem

class ElementDOMPathChangedUserEvent extends ElementPositionUserEventBase
with ITimedUserEventConvertibleMulti[ElementDOMPathChangedUserEventType]
with IHasElementID {
  var dependantElementsChanges: Traversable[PathChange] = _

  /**
   * The changed element always comes first, followed by the dependants in traversal order. With
   * two dependant changes, the result holds three records.
   */
  def convert(context: RecordingSerializationContext): Traversable[ElementDOMPathChangedUserEventType] = {
    val userEvent = new System.Collections.Generic.List[ElementDOMPathChangedUserEventType]()
    userEvent.Add(serializeElementPathChange(this.elementId, this.elementDOMLocation.PathData))
    userEvent.AddRange(Enumerable.Select(this.dependantElementsChanges, (d: PathChange) => serializeElementPathChange(d.elementId, d.newPath.PathData)))
    userEvent
  }

  /**
   * Every record is built the same way, so the records for the changed element and its dependants
   * differ only in id and path.
   */
  private def serializeElementPathChange(eid: Int, path: Traversable[ElementDOMPathItem]): ElementDOMPathChangedUserEventType = {
    val userEvent = this.createWithTime(() => new ElementDOMPathChangedUserEventType)
    userEvent.id = eid
    userEvent.path = SerializationUtils.SerializeElementDomPath(path)
    userEvent
  }

  override def convertToSessionEvent: DOMElementPathChangedSessionEvent = ModelParser.parseElementDOMPathChangedUserEvent(this)
}
