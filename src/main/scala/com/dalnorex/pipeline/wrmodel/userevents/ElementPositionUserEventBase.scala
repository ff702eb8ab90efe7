/*
 * Shared mutable state for element position events: the element id, child grid, coordinates, size
 * and DOM location. It also holds two flags that subclasses read to decide whether the path is
 * serialized.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.Collections.Generic.List
import com.dalnorex.pipeline.wrmodel.analytics.FieldHandle

/**
 * helper base class for element position
 */
abstract class ElementPositionUserEventBase extends CTUserEvent with IHasElementID {
  var elementId: Int = _
  var childElements: List[ChildElementData] = null
  var x: Int = _
  var y: Int = _
  var width: Int = _
  var height: Int = _
  var elementDOMLocation: FieldHandle = null
  var isFirstGridDeclaration: Boolean = _
  var isFirstPathDeclaration: Boolean = _
}
