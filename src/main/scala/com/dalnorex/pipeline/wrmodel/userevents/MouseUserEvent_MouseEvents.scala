/*
 * Maps the mouse event codes 1, 2 and 3 to their names and back, and Values lists those codes.
 * Parse accepts either the name or the digit string.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object MouseUserEvent_MouseEvents {
  final val MouseMove: Int = 1
  final val MouseUp: Int   = 2
  final val MouseDown: Int = 3

  def ToString(n: Integer): String = {
    if (n == null) return ""
    return ToString(n.asInstanceOf[Int]);
  }

  /**
   * Any code other than 1, 2 or 3 throws a MatchError, and Parse does the same for any other
   * string.
   */
  def ToString(e: Int): String = {
    e match {
      case 1 => return "MouseMove"
      case 2 => return "MouseUp"
      case 3 => return "MouseDown"
    }
  }

  def Parse(s: String): Int = {
    s match {
      case "MouseMove" => return 1
      case "1"         => return 1
      case "MouseUp"   => return 2
      case "2"         => return 2
      case "MouseDown" => return 3
      case "3"         => return 3
    }
  }

  final val Values = Array(1, 2, 3)
}
