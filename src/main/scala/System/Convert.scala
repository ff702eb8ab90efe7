/*
 * Converts strings to and from numbers in a given radix, and byte arrays to and from Base64 text
 * through Base64Coder.
 */
package System

object Convert {

  /**
   * Parses as an Int and keeps the low 8 bits, so "ff" in base 16 gives -1.
   */
  def ToByte(s: String, base: Int): Byte = java.lang.Integer.valueOf(s,base).toByte

  def ToInt32(s: String, base: Int): Int = java.lang.Integer.valueOf(s,base)

  def ToBase64String(bytes: Array[Byte]): String = new String(Base64Coder.encode(bytes))

  def FromBase64String(s: String): Array[Byte] = Base64Coder.decode(s)

  def toString(i: Int, base: Int) : String = {
    java.lang.Integer.toString(i, base)
  }

  def toString(i: Long, base: Int) : String = {
    java.lang.Long.toString(i, base)
  }

}
