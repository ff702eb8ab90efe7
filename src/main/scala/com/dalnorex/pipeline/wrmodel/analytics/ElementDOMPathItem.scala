/*
 * Represents one DOM path step; equals, hashCode and toString use only the tag code and index,
 * never the mutable descriptive fields.
 */
package com.dalnorex.pipeline.wrmodel.analytics

class ElementDOMPathItem(tagCode:Int,index:Int) {
  var ElementID:String=""
  var TypeCode:Int=0
  var Name:String=""
  var CustomID:String=""

  val Index:Int = index
  val TagCode:Int = tagCode

  override def equals(obj: scala.Any): Boolean = {
    if (obj.isInstanceOf[ElementDOMPathItem]==false) return false
    val other = obj.asInstanceOf[ElementDOMPathItem]
    TagCode == other.TagCode &&
      Index == other.Index
  }

  /**
   * XOR of both values, so tag 5 at index 5 hashes to 0.
   */
  override def hashCode() = index.hashCode ^ tagCode.hashCode()
  override def toString = s"$tagCode:$index"
}
