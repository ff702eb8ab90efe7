/*
 * Maps five integer codes, each a distinct power of two, to their names and back; Parse takes
 * either the name or the decimal code, so "4" and "Name" both give 4.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils

object PathNodeType {
  final val ID = 1
  final val TypeCode = 2
  final val Name = 4
  final val CustomID = 8
  final val ParentEID = 16
  final val Values = Array(1,2,4,8,16)
  def ToString(n: Integer): String = if (n != null) ToString(n.intValue()) else ""
  /**
   * Any other Int, such as 3, throws MatchError.
   */
  def ToString(e: Int):String = {
    e match {
       case ID => "ID"
       case TypeCode => "TypeCode"
       case Name => "Name"
       case CustomID => "CustomID"
       case ParentEID => "ParentEID"
    }
  }
  /**
   * Any other string, including null, throws MatchError.
   */
  def Parse(s: String): Int = {
    s match {
       case "ID" => ID
       case "1" => ID
       case "TypeCode" => TypeCode
       case "2" => TypeCode
       case "Name" => Name
       case "4" => Name
       case "CustomID" => CustomID
       case "8" => CustomID
       case "ParentEID" => ParentEID
       case "16" => ParentEID
    }
  }
}
