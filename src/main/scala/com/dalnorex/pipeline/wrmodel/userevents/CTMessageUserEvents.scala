/*
 * Maps user event kinds to fixed integer codes 1 through 35 and converts between those codes and
 * their text names. Each code is a `final val` with a unique number, and `ToString` and `Parse`
 * are hand-written matches over the same list. `Parse` accepts either the name or the decimal code
 * as text, so `Parse(ToString(e))` returns `e` for every code listed in `Values`. Adding a kind
 * means adding it to the constants, both matches and `Values` together, or lookups for it will
 * throw.
 */
package com.dalnorex.pipeline.wrmodel.userevents

object CTMessageUserEvents {
  /**
   * Codes run contiguously from 1 (`loc`) to 35 (`exec`) with no gaps, and no code uses 0.
   */
  final val loc : Int = 1
  final val locu : Int = 2
  final val fetch : Int = 3
  final val init : Int = 4
  final val load : Int = 5
  final val scrollx : Int = 6
  final val scrolly : Int = 7
  final val mousemove : Int = 8
  final val mousedown : Int = 9
  final val mouseup : Int = 10
  final val resize : Int = 11
  final val mouseenter : Int = 12
  final val mouseleave : Int = 13
  final val click : Int = 14
  final val tag : Int = 15
  final val note : Int = 16
  final val field : Int = 17
  final val ping : Int = 18
  final val error : Int = 19
  final val keydown : Int = 20
  final val keyup : Int = 21
  final val keypress : Int = 22
  final val start : Int = 23
  final val stop : Int = 24
  final val terminate : Int = 25
  final val download : Int = 26
  final val context : Int = 27
  final val referrer : Int = 28
  final val elmpos : Int = 29
  final val hchk : Int = 30
  final val bchk : Int = 31
  final val elmposFirst : Int = 32
  final val elmposNextNoChange : Int = 33
  final val upload : Int = 34
  final val exec : Int = 35

  /**
   * Null-tolerant entry point for boxed codes, as read from nullable sources: a null code yields
   * the empty string instead of failing.
   */
  def ToString(n : Integer) : String = {
    n match {
      case null => ""
      // The `: Int` ascription unboxes the value and so selects the `Int` overload; without it the
      // call would resolve back to this `Integer` overload and recurse forever.
      case _ => ToString((n : Int))
    }
  }

  /**
   * Returns the constant's own name as it is spelled in this object, for example 14 gives "click"
   * and 32 gives "elmposFirst".
   */
  def ToString(e: Int) : String = {
    // There is no default case, so any code outside 1 to 35, such as 0 or 36, throws
    // `scala.MatchError`.
    e match {
      case CTMessageUserEvents.loc => "loc"
      case CTMessageUserEvents.locu => "locu"
      case CTMessageUserEvents.fetch => "fetch"
      case CTMessageUserEvents.init => "init"
      case CTMessageUserEvents.load => "load"
      case CTMessageUserEvents.scrollx => "scrollx"
      case CTMessageUserEvents.scrolly => "scrolly"
      case CTMessageUserEvents.mousemove => "mousemove"
      case CTMessageUserEvents.mousedown => "mousedown"
      case CTMessageUserEvents.mouseup => "mouseup"
      case CTMessageUserEvents.resize => "resize"
      case CTMessageUserEvents.mouseenter => "mouseenter"
      case CTMessageUserEvents.mouseleave => "mouseleave"
      case CTMessageUserEvents.click => "click"
      case CTMessageUserEvents.tag => "tag"
      case CTMessageUserEvents.note => "note"
      case CTMessageUserEvents.field => "field"
      case CTMessageUserEvents.ping => "ping"
      case CTMessageUserEvents.error => "error"
      case CTMessageUserEvents.keydown => "keydown"
      case CTMessageUserEvents.keyup => "keyup"
      case CTMessageUserEvents.keypress => "keypress"
      case CTMessageUserEvents.start => "start"
      case CTMessageUserEvents.stop => "stop"
      case CTMessageUserEvents.terminate => "terminate"
      case CTMessageUserEvents.download => "download"
      case CTMessageUserEvents.context => "context"
      case CTMessageUserEvents.referrer => "referrer"
      case CTMessageUserEvents.elmpos => "elmpos"
      case CTMessageUserEvents.hchk => "hchk"
      case CTMessageUserEvents.bchk => "bchk"
      case CTMessageUserEvents.elmposFirst => "elmposFirst"
      case CTMessageUserEvents.elmposNextNoChange => "elmposNextNoChange"
      case CTMessageUserEvents.upload => "upload"
      case CTMessageUserEvents.exec => "exec"
    }
  }

  /**
   * Inverse of `ToString`: either the exact name or the decimal code as text maps to the same
   * value, so "click" and "14" both return 14.
   */
  def Parse(s : String) : Int = {
    // Matching is exact and case-sensitive with no trimming, so inputs like "Click", " 14", "014"
    // or an empty string reach no case and throw `scala.MatchError`, as does null.
    s match {
      case "loc" | "1" =>
        CTMessageUserEvents.loc
      case "locu" | "2" =>
        CTMessageUserEvents.locu
      case "fetch" | "3" =>
        CTMessageUserEvents.fetch
      case "init" | "4" =>
        CTMessageUserEvents.init
      case "load" | "5" =>
        CTMessageUserEvents.load
      case "scrollx" | "6" =>
        CTMessageUserEvents.scrollx
      case "scrolly" | "7" =>
        CTMessageUserEvents.scrolly
      case "mousemove" | "8" =>
        CTMessageUserEvents.mousemove
      case "mousedown" | "9" =>
        CTMessageUserEvents.mousedown
      case "mouseup" | "10" =>
        CTMessageUserEvents.mouseup
      case "resize" | "11" =>
        CTMessageUserEvents.resize
      case "mouseenter" | "12" =>
        CTMessageUserEvents.mouseenter
      case "mouseleave" | "13" =>
        CTMessageUserEvents.mouseleave
      case "click" | "14" =>
        CTMessageUserEvents.click
      case "tag" | "15" =>
        CTMessageUserEvents.tag
      case "note" | "16" =>
        CTMessageUserEvents.note
      case "field" | "17" =>
        CTMessageUserEvents.field
      case "ping" | "18" =>
        CTMessageUserEvents.ping
      case "error" | "19" =>
        CTMessageUserEvents.error
      case "keydown" | "20" =>
        CTMessageUserEvents.keydown
      case "keyup" | "21" =>
        CTMessageUserEvents.keyup
      case "keypress" | "22" =>
        CTMessageUserEvents.keypress
      case "start" | "23" =>
        CTMessageUserEvents.start
      case "stop" | "24" =>
        CTMessageUserEvents.stop
      case "terminate" | "25" =>
        CTMessageUserEvents.terminate
      case "download" | "26" =>
        CTMessageUserEvents.download
      case "context" | "27" =>
        CTMessageUserEvents.context
      case "referrer" | "28" =>
        CTMessageUserEvents.referrer
      case "elmpos" | "29" =>
        CTMessageUserEvents.elmpos
      case "hchk" | "30" =>
        CTMessageUserEvents.hchk
      case "bchk" | "31" =>
        CTMessageUserEvents.bchk
      case "elmposFirst" | "32" =>
        CTMessageUserEvents.elmposFirst
      case "elmposNextNoChange" | "33" =>
        CTMessageUserEvents.elmposNextNoChange
      case "upload" | "34" =>
        CTMessageUserEvents.upload
      case "exec" | "35" =>
        CTMessageUserEvents.exec
    }
  }

  /**
   * Listed in ascending code order, so `Values(i)` equals `i + 1`; for example, `Values(0)` is
   * `loc` (1) and `Values(34)` is `exec` (35).
   */
  final val Values : Array[Int] = Array[Int](
    CTMessageUserEvents.loc,
    CTMessageUserEvents.locu,
    CTMessageUserEvents.fetch,
    CTMessageUserEvents.init,
    CTMessageUserEvents.load,
    CTMessageUserEvents.scrollx,
    CTMessageUserEvents.scrolly,
    CTMessageUserEvents.mousemove,
    CTMessageUserEvents.mousedown,
    CTMessageUserEvents.mouseup,
    CTMessageUserEvents.resize,
    CTMessageUserEvents.mouseenter,
    CTMessageUserEvents.mouseleave,
    CTMessageUserEvents.click,
    CTMessageUserEvents.tag,
    CTMessageUserEvents.note,
    CTMessageUserEvents.field,
    CTMessageUserEvents.ping,
    CTMessageUserEvents.error,
    CTMessageUserEvents.keydown,
    CTMessageUserEvents.keyup,
    CTMessageUserEvents.keypress,
    CTMessageUserEvents.start,
    CTMessageUserEvents.stop,
    CTMessageUserEvents.terminate,
    CTMessageUserEvents.download,
    CTMessageUserEvents.context,
    CTMessageUserEvents.referrer,
    CTMessageUserEvents.elmpos,
    CTMessageUserEvents.hchk,
    CTMessageUserEvents.bchk,
    CTMessageUserEvents.elmposFirst,
    CTMessageUserEvents.elmposNextNoChange,
    CTMessageUserEvents.upload,
    CTMessageUserEvents.exec)
}
