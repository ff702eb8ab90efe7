/*
 * Translates the enter/leave codes 1 and 2 to and from their names.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object MouseEnterLeaveUserEvent_MouseEvents {
  final val MouseEnter = 1//'MouseEnter'
  final val MouseLeave = 2//'MouseLeave'

  final val Values = Array(MouseEnter, MouseLeave)

  def ToString(n: java.lang.Integer): String = {
    if (n == null)
      // A null code yields an empty string, not a name.
      return ""
    ToString(n.intValue())
  }
  def ToString(e: Int): String = {
    e match {
      case 1/*'MouseEnter'*/ => "MouseEnter"
      case 2/*'MouseLeave'*/ => "MouseLeave"
    }
  }

  def Parse(s: String): Int = {
    // Either the name or its digit parses, so "1" gives 1; any other input throws MatchError.
    s match {
      case "MouseEnter" | "1" => 1 /*'MouseEnter'*/
      case "MouseLeave" | "2" => 2 /*'MouseLeave'*/
    }
  }
}
