/*
 * Converts codes 0 and 1 to the names k and kc and back; Parse also takes the digits, and any
 * other input throws MatchError.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils

object e3Splitcodes {
  final val k = 0
  final val kc = 1
  final val Values = Array(0,1)
  def ToString(n: Integer): String = if (n != null) ToString(n.intValue()) else ""
  def ToString(e: Int):String = {
    e match {
       case `k` => "k"
       case `kc` => "kc"
    }
  }
  def Parse(s: String): Int = {
    s match {
       case "k" => k
       case "0" => k
       case "kc" => kc
       case "1" => kc
    }
  }
}
