/*
 * Converts codes 0 to 3 to the names xm, ym, less and l and back; Parse also accepts the digit, so
 * "less" and "2" both give 2.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils

object e4Splitcodes {
  final val xm = 0
  final val ym = 1
  final val less = 2
  final val l = 3
  final val Values = Array(0,1,2,3)
  def ToString(n: Integer): String = if (n != null) ToString(n.intValue()) else ""
  /**
   * An Int outside 0 to 3 throws MatchError.
   */
  def ToString(e: Int):String = {
    e match {
       case `xm` => "xm"
       case `ym` => "ym"
       case `less` => "less"
       case `l` => "l"
    }
  }
  def Parse(s: String): Int = {
    s match {
       case "xm" => xm
       case "0" => xm
       case "ym" => ym
       case "1" => ym
       case "less" => less
       case "2" => less
       case "l" => l
       case "3" => l
    }
  }
}
