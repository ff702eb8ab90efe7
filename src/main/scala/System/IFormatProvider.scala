/*
 * Declares GetFormat, which takes a Type and may return a value of any type.
 */
package System

trait IFormatProvider {
  def GetFormat(formatType: Type): Any
}
