/*
 * Parses a decimal string to a Short, throwing NumberFormatException on malformed or out-of-range
 * input.
 */
package System

object Int16 {
  def Parse(s:String) : Short = s.toShort
}
