/*
 * Holds child-element geometry whose values start as offsets and are resolved into absolute values
 * in place.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object ChildElementData {
  /**
   * Adds each child's x, y, width and height to the previous child's resolved values, starting
   * from the parent's. For example, parent x 10 with child offsets 5 and 3 gives 15 and 18. An
   * empty collection changes nothing.
   */
  def ApplyParentBasedPrediction(childrenData: Traversable[ChildElementData], pX: Int, pY: Int, pW: Int, pH: Int) {
    var (x, y, w, h) = (pX, pY, pW, pH)
    childrenData.foreach{
      childElementData =>
        childElementData.x = childElementData.x + x
        x = childElementData.x

        childElementData.y = childElementData.y + y
        y = childElementData.y

        childElementData.width = childElementData.width + w
        w = childElementData.width

        childElementData.height = childElementData.height + h
        h = childElementData.height
    }
  }
}

//scalastyle:off
class ChildElementData {
  var tagCode: Int = _
  var x: Int = _
  var y: Int = _
  var width: Int = _
  var height: Int = _
  var childIndex: Long = _

}
