package System

/**
 * A span counted in ticks of 100 ns. Equality and hashCode follow the ticks, so equal spans are
 * interchangeable.
 */
class TimeSpan private (private val ticks: Long) {

  /**
   * A zero-length span.
   */
  def this() = this(0L)

  def TotalMilliseconds: Double = ticks / TimeSpan.TicksPerMillisecond.toDouble

  /**
   * Only the millisecond component, -999 to 999: 1500 ms gives 500, not 1500.
   */
  def Milliseconds: Int = ((ticks / TimeSpan.TicksPerMillisecond) % 1000).toInt

  override def equals(other: Any): Boolean = other match {
    case span: TimeSpan => span.ticks == ticks
    case _ => false
  }

  override def hashCode: Int = ticks.toInt ^ (ticks >> 32).toInt
}

object TimeSpan {
  private final val TicksPerMillisecond = 10000L

  /**
   * Rounds to the nearest whole millisecond, halves away from zero: 2.5 gives 3 ms. Throws for NaN
   * and for values outside the range of a span.
   */
  def FromMilliseconds(value: Double): TimeSpan = {
    if (value.isNaN)
      throw new IllegalArgumentException("TimeSpan does not accept NaN")
    val millis = value + (if (value >= 0) 0.5 else -0.5)
    if (millis > Long.MaxValue / TicksPerMillisecond || millis < Long.MinValue / TicksPerMillisecond)
      throw new ArithmeticException("TimeSpan overflowed because the duration is too long")
    new TimeSpan(millis.toLong * TicksPerMillisecond)
  }
}
