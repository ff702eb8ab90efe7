package com.dalnorex.pipeline.wrmodel.userevents

/**
 * Codes start at 1, so mb0 is 1 and 0 is never a valid button code.
 */
object MouseButtonStates {
  final val mb0 = 1//'mb0'
  final val mb1 = 2//'mb1'
  final val mb2 = 3//'mb2'
  final val mb3 = 4//'mb3'
  final val mb4 = 5//'mb4'
  final val mb5 = 6//'mb5'

  final val Values = Array(mb0, mb1, mb2, mb3, mb4, mb5)

  /**
   * A null Integer gives "" rather than failing.
   */
  def ToString(n: java.lang.Integer): String = {
    if (n == null)
      return ""
    ToString(n.intValue())
  }
  /**
   * Any code outside 1 to 6 throws MatchError.
   */
  def ToString(e: Int): String = {
    e match {
      case 1/*'mb0'*/ => "mb0"
      case 2/*'mb1'*/ => "mb1"
      case 3/*'mb2'*/ => "mb2"
      case 4/*'mb3'*/ => "mb3"
      case 5/*'mb4'*/ => "mb4"
      case 6/*'mb5'*/ => "mb5"
    }
  }

  /**
   * Accepts either the name or its numeric string, so "mb2" and "3" both give 3. Anything else
   * throws MatchError.
   */
  def Parse(s: String): Int = {
    s match {
      case "mb0" | "1" => 1 /*'mb0'*/
      case "mb1" | "2" => 2 /*'mb1'*/
      case "mb2" | "3" => 3 /*'mb2'*/
      case "mb3" | "4" => 4 /*'mb3'*/
      case "mb4" | "5" => 5 /*'mb4'*/
      case "mb5" | "6" => 6 /*'mb5'*/
    }
  }
}
