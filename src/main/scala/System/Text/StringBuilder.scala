package System.Text

/**
 * Mutable string buffer; toString gives the content. The capacity is only a size hint.
 */
class StringBuilder(capacity: Int) {
  private val builder = new java.lang.StringBuilder(capacity)

  def this() = this(16)

  /**
   * A null string appends nothing.
   */
  def Append(value: String): StringBuilder = {
    if (value != null)
      builder.append(value)
    this
  }

  /**
   * Appends the character itself, not its code.
   */
  def Append(value: Char): StringBuilder = {
    builder.append(value)
    this
  }

  override def toString: String = builder.toString
}
