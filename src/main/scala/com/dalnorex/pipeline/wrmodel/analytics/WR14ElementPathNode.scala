/*
 * Builds path nodes that extend ElementDOMPathItem with a parent element ID and a colon-joined
 * text form; Create calls the two-argument constructor, then assigns the remaining fields one by
 * one.
 */
package com.dalnorex.pipeline.wrmodel.analytics


object WR14ElementPathNode {
  def Create(tagCode: Int,
             index: Int,
             elementID: String,
             typeCode: Int,
             name: String,
             customID: String,
             parentElementID : Long): WR14ElementPathNode = {

    val instance = new WR14ElementPathNode(tagCode, index)
    instance.ElementID = elementID
    instance.TypeCode = typeCode
    instance.Name = name
    instance.CustomID = customID
    instance.ParentElementID = parentElementID
    instance
  }

}

class WR14ElementPathNode(tagCode : Int, index : Int)
  extends ElementDOMPathItem(tagCode, index) {
  /**
   * Stays 0 until set and is not part of toString.
   */
  var ParentElementID : Long = 0
  override def toString: String = {
    String.join(":",
      super.toString,
      CustomID,
      ElementID,
      Name,
      if (TypeCode != 0) TypeCode.toString else "null"
    )
  }
}
