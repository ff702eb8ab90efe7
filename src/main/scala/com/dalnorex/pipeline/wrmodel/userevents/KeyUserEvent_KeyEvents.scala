/*
 * Codes key-event direction as Up 1 and Down 2 and converts between codes and names. Parse accepts
 * a name or its digit, and any other value throws a MatchError.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object KeyUserEvent_KeyEvents {
  final val Up: Int = 1
  final val Down: Int = 2

  def ToString(n: Integer): String = {
    if (n == null) "" else ToString(n.intValue())
  }

  def ToString(e: Int): String = {
    e match {
      case 1 => "Up"
      case 2 => "Down"
    }
  }

  def Parse(s: String): Int = {
    s match {
      case "Up" | "1" => 1
      case "Down" | "2" => 2
    }
  }

  final val Values: Array[Int] = Array(1, 2)
}
