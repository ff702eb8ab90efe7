/*
 * Converts codes 0 to 3 to their names and back; Parse("ym") and Parse("2") both give 2.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils

object e2Splitcodes {
  final val xm = 0
  final val xl = 1
  final val ym = 2
  final val yl = 3
  final val Values = Array(0,1,2,3)
  def ToString(n: Integer): String = if (n != null) ToString(n.intValue()) else ""
  def ToString(e: Int):String = {
    e match {
       // The backticks make each case compare against the constant, because a bare lowercase name
       // would bind the value and match everything.
       case `xm` => "xm"
       case `xl` => "xl"
       case `ym` => "ym"
       case `yl` => "yl"
    }
  }
  def Parse(s: String): Int = {
    s match {
       case "xm" => xm
       case "0" => xm
       case "xl" => xl
       case "1" => xl
       case "ym" => ym
       case "2" => ym
       case "yl" => yl
       case "3" => yl
    }
  }
}
