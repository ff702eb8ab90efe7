/*
 * Converts codes 0 and 1 to the names b and k and back; Parse("1") and Parse("k") both give 1.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils

object ebkSplitcodes {
  final val b = 0
  final val k = 1
  final val Values = Array(0,1)
  /**
   * A null Integer gives the empty string.
   */
  def ToString(n: Integer): String = if (n != null) ToString(n.intValue()) else ""
  def ToString(e: Int):String = {
    e match {
       case `b` => "b"
       case `k` => "k"
    }
  }
  def Parse(s: String): Int = {
    s match {
       case "b" => b
       case "0" => b
       case "k" => k
       case "1" => k
    }
  }
}
