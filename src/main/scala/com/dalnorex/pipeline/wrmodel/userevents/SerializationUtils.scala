/*
 * Copies analytics element data into schema DTO arrays for serialization, one output item per
 * input item in iteration order. Each method sizes its array from a count of the input, then walks
 * the same input and fills slots by a running index. A zero in an optional numeric field is
 * treated as absent: the target field keeps its default and any matching Specified flag stays
 * unset.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.Linq.Enumerable
import com.dalnorex.pipeline.wrmodel.analytics.{ElementDOMPathItem, WR14ElementPathNode}
import com.dalnorex.pipeline.wrmodel.schema.{ElementDOMChildItemType, ElementDOMPathItemType}


object SerializationUtils {
  /**
   * The input is traversed twice, once to count and once to fill, so it must yield the same items
   * both times or slots stay empty or the index runs past the array.
   */
  def SerializeElementGrid(gridItems: Traversable[ChildElementData]): Array[ElementDOMChildItemType] = {
    val retval = Array.ofDim[ElementDOMChildItemType](Enumerable.Count(gridItems))
    var i: Int = 0
    for (childElementData <- gridItems) {
      retval(i) = new ElementDOMChildItemType()

      retval(i).tagCode = childElementData.tagCode

      if (childElementData.x != 0) {
        retval(i).x = childElementData.x;
      }
      if (childElementData.y != 0) {
        retval(i).y = childElementData.y;
      }
      if (childElementData.width != 0) {
        retval(i).w = childElementData.width;
      }
      if (childElementData.height != 0) {
        retval(i).h = childElementData.height;
      }
      // For example, a childIndex of 3 sets index to 3 and indexSpecified to true, while 0 leaves
      // both unset.
      if (childElementData.childIndex != 0L) {
        retval(i).index = childElementData.childIndex.toInt;
        retval(i).indexSpecified = true;
      }
      i += 1
    }
    retval
  }

  def SerializeElementDomPath(pathItems: Traversable[ElementDOMPathItem]): Array[ElementDOMPathItemType] = {
    val retval = Array.ofDim[ElementDOMPathItemType](Enumerable.Count(pathItems))

    var i: Int = 0
    for (pathNode <- pathItems) {
      retval(i) = new ElementDOMPathItemType()

      retval(i).index = pathNode.Index
      retval(i).tagCode = pathNode.TagCode

      pathNode match {
        case pathNodeWR14: WR14ElementPathNode =>
          retval(i).id = pathNodeWR14.ElementID
          retval(i).name = pathNodeWR14.Name
          retval(i).ctid = pathNodeWR14.CustomID
          if (pathNodeWR14.TypeCode != 0) {
            retval(i).cstype = pathNodeWR14.TypeCode
            retval(i).typeSpecified = true
          }
          // Index and tagCode are copied for every node; only WR14ElementPathNode instances add
          // id, name, ctid and the optional type and parent fields.
          if (pathNodeWR14.ParentElementID != 0L) {
            retval(i).parentid = pathNodeWR14.ParentElementID.toInt
            retval(i).parentidSpecified = true;
          }

        case _ =>
      }

      i += 1
    }
    retval
  }

}
