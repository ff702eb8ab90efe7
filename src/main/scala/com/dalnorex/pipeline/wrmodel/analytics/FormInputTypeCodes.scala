/*
 * Maps numeric form input type codes to and from their names; ToString and Parse are inverses over
 * exactly the codes listed in Values.
 */
package com.dalnorex.pipeline.wrmodel.analytics

object FormInputTypeCodes {
  final val checkbox = 3;
  final val password = 8;
  final val radio = 10;
  final val url = 13;
  final val radio_bug = 18;
  final val email = 21;
  final val number = 22;
  final val search = 27;
  final val tel = 28;
  final val week = 31;
  final val hidden = 32;
  final val date = 36;
  final val file = 38;
  final val range = 42;
  final val time = 44;
  final val image = 49; //for input buttons
  final val button = 50;
  final val color = 51;
  final val month = 53;
  final val reset = 58;
  final val submit = 59;
  final val text = 60;

  /**
   * A null boxed value yields an empty string instead of a lookup.
   */
  def ToString(n : Integer): String =
    if (n == null)
      ""
    else
      ToString(n.intValue())

  /**
   * Codes outside the listed set match no case and throw a MatchError, for example ToString(4).
   */
  def ToString(e : Int): String =
  e match {
    case 3=>"checkbox"
    case 8=>"password"
    case 10=>"radio"
    case 13=>"url"
    case 18=>"radio_bug"
    case 21=>"email"
    case 22=>"number"
    case 27=>"search"
    case 28=>"tel"
    case 31=>"week"
    case 32=>"hidden"
    case 36=>"date"
    case 38=>"file"
    case 42=>"range"
    case 44=>"time"
    case 49=>"image"
    case 50=>"button"
    case 51=>"color"
    case 53=>"month"
    case 58=>"reset"
    case 59=>"submit"
    case 60=>"text"

  }
  /**
   * Accepts either the decimal code or the name, so Parse("10") and Parse("radio") both give 10;
   * any other string, including different letter case or surrounding spaces, throws a MatchError.
   */
  def Parse( s : String): Int =
    s match {
      case "3" | "checkbox" => 3
      case "8" | "password" => 8
      case "10" | "radio" => 10
      case "13" | "url" => 13
      case "18" | "radio_bug" => 18
      case "21" | "email" => 21
      case "22" | "number" => 22
      case "27" | "search" => 27
      case "28" | "tel" => 28
      case "31" | "week" => 31
      case "32" | "hidden" => 32
      case "36" | "date" => 36
      case "38" | "file" => 38
      case "42" | "range" => 42
      case "44" | "time" => 44
      case "49" | "image" => 49
      case "50" | "button" => 50
      case "51" | "color" => 51
      case "53" | "month" => 53
      case "58" | "reset" => 58
      case "59" | "submit" => 59
      case "60" | "text" => 60

  }

  /**
   * Holds the same 22 codes as the constants, in ascending order, so iterating it covers every
   * code that ToString and Parse accept.
   */
  final val Values = Array(3,8,10,13,18,21,22,27,28,31,32,36,38,42,44,49,50,51,53,58,59,60)
}
