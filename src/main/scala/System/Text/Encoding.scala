package System.Text

import java.nio.charset.{Charset, StandardCharsets}

class Encoding private (charset: Charset) {
  /**
   * Invalid byte sequences become U+FFFD rather than throwing.
   */
  def GetString(bytes: Array[Byte]): String = new String(bytes, charset)
}

object Encoding {
  val UTF8: Encoding = new Encoding(StandardCharsets.UTF_8)
}
