/*
 * Declares conversions of a value to each primitive type, BigDecimal, String or a given Type, each
 * taking an IFormatProvider; the Long implementation in Conversions ignores that provider.
 */
package System

trait IConvertible {
  def ToBoolean(provider: IFormatProvider): Boolean

  def ToChar(provider: IFormatProvider): Char

  def ToByte(provider: IFormatProvider): Byte

  def ToInt16(provider: IFormatProvider): Short

  def ToInt32(provider: IFormatProvider): Int

  def ToInt64(provider: IFormatProvider): Long

  def ToSingle(provider: IFormatProvider): Float

  def ToDouble(provider: IFormatProvider): Double

  def ToDecimal(provider: IFormatProvider): BigDecimal

  def ToString(provider: IFormatProvider): String

  def ToType(conversionType: Type, provider: IFormatProvider): Any
}
