/*
 * Maps the two prediction-reset scopes, 1 and 2, to their names and back for ResetPredictionState
 * overrides.
 */
package com.dalnorex.pipeline.wrmodel.parsers

object PredictionScopes {
 final val Session: Int = 1
 final val Message: Int = 2
  def ToString(n:Integer) : String = if (n==null) "" else ToString(n.intValue())
  def ToString(e:Int) : String = e match {
  case 1 => "Session"
  case 2 => "Message"
}

  // Accepts either the name or its digit, so "Message" and "2" both give 2; any other string
  // throws MatchError.
  def Parse(s:String) : Int = s match {
  case "Session" | "1" => 1
  case "Message" | "2" => 2
}
 final val Values: Array[Int] = Array(Session, Message)
}
