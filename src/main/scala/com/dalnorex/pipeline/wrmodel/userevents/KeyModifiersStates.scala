/*
 * Names the modifier-key flags None, Alt, Control and Shift as the bit values 0, 1, 2 and 4, and
 * converts them to and from text.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object KeyModifiersStates {
  final val None: Int = 0
  final val Alt: Int = 1
  final val Control: Int = 2
  final val Shift: Int = 4

  def ToString(n: Integer): String = {
    if (n == null) "" else ToString(n.intValue())
  }

  /**
   * Only single flags match; a combined value such as 3 (Alt plus Control) throws a MatchError.
   */
  def ToString(e: Int): String = {
    e match {
      case 0 => "None"
      case 1 => "Alt"
      case 2 => "Control"
      case 4 => "Shift"
    }
  }

  def Parse(s: String): Int = {
    s match {
      case "None" | "0" => 0
      case "Alt" | "1" => 1
      case "Control" | "2" => 2
      case "Shift" | "4" => 4
    }
  }

  final val Values: Array[Int] = Array(0, 1, 2, 4)
}
