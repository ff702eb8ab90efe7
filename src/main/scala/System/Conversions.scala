/*
 * Supplies an implicit conversion that lets a Long be used as an IConvertible, each method
 * converting with Scala's numeric conversions and ignoring the provider.
 */
package System

object Conversions {

  implicit def long2Convertible(l:Long): IConvertible = new IConvertible {
    override def ToType(conversionType: Type, provider: IFormatProvider) =
      // Ignores conversionType and returns the class of the boxed Long.
      l.getClass

    override def ToInt64(provider: IFormatProvider) = l

    override def ToInt16(provider: IFormatProvider): Short = l.toShort

    override def ToString(provider: IFormatProvider) = l.toString()

    override def ToDouble(provider: IFormatProvider) = l.toDouble

    override def ToChar(provider: IFormatProvider) = l.toChar

    override def ToSingle(provider: IFormatProvider) = l.toFloat

    // Any nonzero value, negative ones included, converts to true.
    override def ToBoolean(provider: IFormatProvider) = l != 0

    override def ToInt32(provider: IFormatProvider) = l.toInt

    override def ToByte(provider: IFormatProvider) = l.toByte

    override def ToDecimal(provider: IFormatProvider): BigDecimal = l
  }

}
