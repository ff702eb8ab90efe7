package com.dalnorex.pipeline.wrmodel.userevents

object MouseKeyStates {

  /**
   * This is a plain alias for Int, so the compiler does not check the 1 to 7 range.
   */
  type MouseKeyState = Int

  /**
   * Codes start at 1, so mk0 is 1 and mk6 is 7.
   */
  final val mk0 = 1//'mk0'
  final val mk1 = 2//'mk1'
  final val mk2 = 3//'mk2'
  final val mk3 = 4//'mk3'
  final val mk4 = 5//'mk4'
  final val mk5 = 6//'mk5'
  final val mk6 = 7//'mk6'

  final val Values = Array(mk0, mk1, mk2, mk3, mk4, mk5, mk6)

  def ToString(n: java.lang.Integer): String = {
    if (n == null)
      return ""
    ToString(n.intValue())
  }
  /**
   * Codes outside 1 to 7 throw MatchError.
   */
  def ToString(e: MouseKeyState): String = {
    e match {
      case 1/*'mk0'*/ => "mk0"
      case 2/*'mk1'*/ => "mk1"
      case 3/*'mk2'*/ => "mk2"
      case 4/*'mk3'*/ => "mk3"
      case 5/*'mk4'*/ => "mk4"
      case 6/*'mk5'*/ => "mk5"
      case 7/*'mk6'*/ => "mk6"
    }
  }

  /**
   * Either the name or its number as text is accepted, so "mk0" and "1" both give 1. Anything else
   * throws MatchError.
   */
  def Parse(s: String): MouseKeyState = {
    s match {
      case "mk0" | "1" => 1 /*'mk0'*/
      case "mk1" | "2" => 2 /*'mk1'*/
      case "mk2" | "3" => 3 /*'mk2'*/
      case "mk3" | "4" => 4 /*'mk3'*/
      case "mk4" | "5" => 5 /*'mk4'*/
      case "mk5" | "6" => 6 /*'mk5'*/
      case "mk6" | "7" => 7 /*'mk6'*/
    }
  }
}
