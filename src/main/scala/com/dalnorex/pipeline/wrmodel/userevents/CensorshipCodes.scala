/*
 * Maps the three censorship codes to their names, and maps names or digits back to codes.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object CensorshipCodes {
  final val Password = 0
  final val Sensitive = 1
  final val Censored = 2

  /**
   * A null code yields an empty string instead of failing.
   */
  def ToString(n: Integer): String = if (n == null) "" else ToString(n.toInt)

  def ToString(e: Int): String = e match {
    case Password => "Password"
    case Sensitive => "Sensitive"
    case Censored => "Censored"
  }

  /**
   * Accepts either the name or its digit. Any other text here, or any other number passed to
   * ToString, ends in a MatchError.
   */
  def Parse(s: String): Int = s match {
    case "Password" | "0" => Password
    case "Sensitive" | "1" => Sensitive
    case "Censored" | "2" => Censored
  }

  final val Values = Array(Password, Sensitive, Censored)
}
