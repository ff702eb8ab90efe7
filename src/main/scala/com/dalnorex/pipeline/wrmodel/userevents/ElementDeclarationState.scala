/*
 * Holds what was last declared for one element: its DOM path, its child grid, its id and the ids
 * of elements that depend on it. pathParentElementID reads the parent id from the path.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.CsScala
import System.Collections.Generic.HashSet
import System.Linq.Enumerable
import com.dalnorex.pipeline.wrmodel.analytics.{ElementDOMPathItem, WR14ElementPathNode}
import scala.collection.Traversable

class ElementDeclarationState {
  var lastPathDeclaration: Traversable[ElementDOMPathItem] = null
  var lastGridDeclaration: Traversable[ChildElementData] = null
  var elementId: Int = _

  var dependantElements: HashSet[Int] = new HashSet[Int]()

  /**
   * Gives 0 when the path is empty or its first node is not a WR14ElementPathNode. Otherwise it
   * gives that node's ParentElementID as an Int.
   */
  def pathParentElementID: Int = {
    if (Enumerable.Any(lastPathDeclaration) && Enumerable.First(lastPathDeclaration).isInstanceOf[WR14ElementPathNode]) CsScala.As[WR14ElementPathNode](Enumerable.First(lastPathDeclaration)).ParentElementID.toInt
    else 0
  }
}
