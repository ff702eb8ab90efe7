/*
 * Builds field handles as element DOM paths; PrependBody returns a new handle with a body step at
 * index 0 placed first.
 */
package com.dalnorex.pipeline.wrmodel.analytics

import System.Linq.Enumerable

object FieldHandle {
  def PrependBody(handle:FieldHandle,isWR14:Boolean):FieldHandle={
    // The flag chooses the WR14ElementPathNode subtype for that step.
    val body : ElementDOMPathItem = if (isWR14) new WR14ElementPathNode(TagCodes.body,0) else new ElementDOMPathItem(TagCodes.body,0)
    val newPath = Enumerable.Concat(Array[ElementDOMPathItem](body), handle.PathData)
    new FieldHandle(newPath)
  }
}

class FieldHandle(pathData : Traversable[ElementDOMPathItem]) extends ElementDOMPath(pathData) {
}
