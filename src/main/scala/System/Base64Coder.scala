package System

import java.util.Base64

object Base64Coder {
  /**
   * Standard alphabet, padded, with no line breaks.
   */
  def encode(in: Array[Byte]): Array[Char] = Base64.getEncoder.encodeToString(in).toCharArray

  /**
   * Whitespace is skipped; any other character outside the alphabet throws
   * IllegalArgumentException.
   */
  def decode(s: String): Array[Byte] = Base64.getDecoder.decode(s.filterNot(Character.isWhitespace))
}
