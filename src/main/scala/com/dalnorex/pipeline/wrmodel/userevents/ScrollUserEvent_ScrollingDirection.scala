/*
 * Converts scroll direction codes 1 (X) and 2 (Y) to and from their text names.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object ScrollUserEvent_ScrollingDirection {
  final val X: Int = 1
  final val Y: Int = 2

  def ToString(n: Integer): String = {
    // A null boxed value yields an empty string instead of failing on unboxing.
    if (n == null) return ""
    return ToString(n.asInstanceOf[Int]);
  }

  def ToString(e: Int): String = {
    // Any code other than 1 or 2 has no case and throws a MatchError.
    e match {
      case 1 => return "X"
      case 2 => return "Y"
    }
  }

  /**
   * Accepts "X" or "1", "Y" or "2"; anything else, including lowercase, throws.
   */
  def Parse(s: String): Int = {
    s match {
      case "X" => return 1
      case "1" => return 1
      case "Y" => return 2
      case "2" => return 2
    }
  }

  final val Values = Array(1, 2)
}
