/*
 * Decodes a compact event string in which fields sit back to back, and some fields end at an '&'.
 * Every reader takes the string and a shared cursor p (a CsRef[Int]), and moves it past what it
 * consumes, so callers must read fields in the exact order they were written. Numbers are base 64
 * over the standard alphabet, with the most significant digit first. Packed codes fit length and
 * sign bits into a single digit, which then tells how many digits follow. LZWDecode stands apart:
 * it expands a whole string of 12-bit codes into UTF-8 text.
 */
package com.dalnorex.pipeline.wrmodel.parsingutils


import com.dalnorex.pipeline.wrmodel.exceptions._
import System.Text.Encoding
import com.dalnorex.pipeline.wrmodel.userevents.OrientedLayout
import com.dalnorex.pipeline.wrmodel.analytics.ElementDOMPathItem
import com.dalnorex.pipeline.wrmodel.analytics.WR14ElementPathNode
import com.dalnorex.pipeline.wrmodel.userevents.ChildElementData
import System.Uri
import System.CsScala

object ParsingUtils {
  /**
   * A character's position here is its digit value: 'A' is 0, 'a' is 26, '0' is 52 and '/' is 63.
   * The padding character '=' is absent, so B64DecChar rejects it.
   */
  final private val sB64string: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

  /**
   * Digit values 0 to 58 are literal E1 values. For example, '7' (59) means one digit follows and
   * '/' (63) means five digits follow.
   */
  final private val sB64e1FirstLenCode: Int = 59

  /**
   * Built once when the object initializes. It maps each alphabet character to its digit, so
   * decoding a character is a single lookup.
   */
  private val sB64Dic: System.Collections.Generic.Dictionary[Char, Long] = {
    val dic = new System.Collections.Generic.Dictionary[Char, Long](sB64string.length)
    var i : Int= 0
    while (i < sB64string.length) {
      {
        dic.Add(sB64string(i), i.asInstanceOf[Long])
      }
      i += 1
    }
    dic
  }

  /**
   * The '&' is searched for in the suffix starting at p, so i is an offset relative to p. For
   * example, m = "ab&cd" with p = 0 returns "ab" and leaves p = 3, just past the separator. With
   * no '&', the rest of the string is returned and p ends one past the string's length.
   */
  def FetchTag(m: String, p: System.CsRef[Int]): String = {
    var retval: String = ""
    val i: Int = CsScala.Substring(m, p.Value).indexOf("&")
    if (i == -1) {
      retval = CsScala.Substring(m, p.Value)
      p.Value += retval.length
    } else {
      retval = CsScala.Substring(m, p.Value, i)
      p.Value += i
    }
    p.Value += 1
    retval
  }

  /**
   * Percent-escapes are decoded before filtering, so an escaped control character such as %01 is
   * also dropped. Filtering works on code points, so valid surrogate pairs are kept whole.
   */
  def FetchUriEscapedTag(m: String, p: System.CsRef[Int]): String = {
    val retval: String = Uri.UnescapeDataString(FetchTag(m, p))

    val sanitized = new System.Text.StringBuilder(retval.length)

    for(codePoint <- retval.codePoints().toArray){

      if(IsLegalXmlChar(codePoint)){
        sanitized.Append(new String(Character.toChars(codePoint)))
      }
    }
    sanitized.toString()
  }

  /**
   * Called here with one code point at a time, so a surrogate pair passes as the character above
   * 0xFFFF it encodes, and only an unpaired surrogate half fails the test.
   */
  def IsLegalXmlChar(character : Int) : Boolean = {
    return (
      (character >= 0x20 && character <= 0xD7FF)
        || character == 0xA || character == 0xD || character == 0x9
        || (character >= 0xE000 && character <= 0xFFFD)
        || (character >= 0x10000 && character <= 0x10FFFF)
      );
  }

  /**
   * Taking n characters and advancing by the same n leaves p on the next unread character; every
   * fixed-width reader below builds on this.
   */
  def FetchN(m: String, p: System.CsRef[Int], n: Int): String = {
    val retval: String = CsScala.Substring(m, p.Value, n)
    p.Value += n
    retval
  }

  def Fetch1(m: String, p: System.CsRef[Int]): Char = {
    FetchN(m, p, 1)(0)
  }

  /**
   * Example: "C" yields 2 after one character. "8BA" has the lead digit 60, so the length is 2,
   * and "BA" decodes to 64.
   */
  def FetchE1(m: String, p: System.CsRef[Int]): Int = {
    // 1073741823 is 64^5 - 1, the largest value five digits can hold. Decoding exactly that value
    // makes the loop read another E1 value, which replaces it.
    val maxvalue: Int = 1073741823
    var c: Int = 0
    do {
      {
        val ch: Char = Fetch1(m, p)
        c = B64DecChar(ch)
        // codes from sB64e1FirstLenCode up give the length of the value that follows
        if (c >= sB64e1FirstLenCode) {
          c = (c - sB64e1FirstLenCode) + 1
          c = B64Dec(FetchN(m, p, c))
        }
      }
    } while (c == maxvalue)
    c
  }

  /**
   * The lead digit packs x's sign (bit 5), x's length (bits 4-3), y's sign (bit 2) and y's length
   * (bits 1-0). Example: lead digit 42 reads one digit for x and negates it, then reads two digits
   * for y. A length of 0 leaves that coordinate at 0.
   */
  def FetchE2(m: String, p: System.CsRef[Int], x: System.CsRef[Int], y: System.CsRef[Int]): Unit = {
    x.Value = 0
    y.Value = 0
    val ch: Char = Fetch1(m, p)
    val c: Int = B64DecChar(ch)
    val d: Array[Int] = B64e2Splitcode(c)
    if (d(e2Splitcodes.xl) > 0) x.Value = B64Dec(FetchN(m, p, d(e2Splitcodes.xl)))
    if (d(e2Splitcodes.xm) > 0) x.Value = -x.Value
    if (d(e2Splitcodes.yl) > 0) y.Value = B64Dec(FetchN(m, p, d(e2Splitcodes.yl)))
    if (d(e2Splitcodes.ym) > 0) y.Value = -y.Value
  }

  /**
   * Consumes only the lead digit: b comes from bits 5-3 and k from bits 2-0, so each is 0 to 7.
   * For example, digit 19 gives b = 2 and k = 3.
   */
  def FetchEbk(m: String, p: System.CsRef[Int], b: System.CsRef[Int], k: System.CsRef[Int]): Unit = {
    val ch: Char = Fetch1(m, p)
    val c: Int = B64DecChar(ch)
    val d: Array[Int] = B64ebkSplitcode(c)
    b.Value = d(ebkSplitcodes.b)
    k.Value = d(ebkSplitcodes.k)
  }

  /**
   * The lead digit packs x's sign (bit 5), y's sign (bit 4), a "less" flag (bit 3) and a length l
   * (bits 2-0). y takes l digits and x takes l - less digits. Example: 43 gives x two digits,
   * negated, and y three. If l = 0, both values stay 0.
   */
  def FetchE4(m: String, p: System.CsRef[Int], x: System.CsRef[Int], y: System.CsRef[Int]): Unit = {
    x.Value = 0
    y.Value = 0
    val ch: Char = Fetch1(m, p)
    val c: Int = B64DecChar(ch)
    val d: Array[Int] = B64e4Splitcode(c)
    if ((d(e4Splitcodes.l) - d(e4Splitcodes.less)) > 0) x.Value = B64Dec(FetchN(m, p, d(e4Splitcodes.l) - d(e4Splitcodes.less)))
    if (d(e4Splitcodes.xm) > 0) x.Value = -x.Value
    if (d(e4Splitcodes.l) > 0) y.Value = B64Dec(FetchN(m, p, d(e4Splitcodes.l)))
    if (d(e4Splitcodes.ym) > 0) y.Value = -y.Value
  }

  /**
   * Two digits form a 12-bit value: k is bits 11-9 and kc is bits 8-0 (0 to 511). For example,
   * "IA" is 512, which gives k = 1 and kc = 0.
   */
  def FetchE3(m: String, p: System.CsRef[Int], k: System.CsRef[Int], kc: System.CsRef[Int]): Unit = {
    val s: String = FetchN(m, p, 2)
    val c: Int = B64Dec(s)
    val d: Array[Int] = B64e3Splitcode(c)
    k.Value = d(e3Splitcodes.k)
    kc.Value = d(e3Splitcodes.kc)
  }

  /**
   * A fixed two-digit code, so the result ranges from 0 to 4095.
   */
  def FetchElementTagCode(m: String, p: System.CsRef[Int]): Int = {
    val retval: Int = B64Dec(CsScala.Substring(m, p.Value, 2))
    p.Value += 2
    retval
  }

  /**
   * Items repeat until an '&' appears at the cursor, and that '&' is then skipped. The string must
   * contain that terminator; otherwise indexing past its end throws.
   */
  def FetchElementDOMPathOld(eventString: String, p: System.CsRef[Int]): Traversable[ElementDOMPathItem] = {
    val path: System.Collections.Generic.List[ElementDOMPathItem] = new System.Collections.Generic.List[ElementDOMPathItem]
    while (eventString(p.Value) != '&') {
      val tagCode: Int = FetchElementTagCode(eventString, p)
      val index: Int = FetchE1(eventString, p)
      path.Add(new ElementDOMPathItem(tagCode, index))
    }
    p.Value += 1
    path
  }

  def FetchElementDOMPathV14(eventString: String, p: System.CsRef[Int]): Traversable[WR14ElementPathNode] = {
    val pathData: System.Collections.Generic.List[WR14ElementPathNode] = new System.Collections.Generic.List[WR14ElementPathNode]
    while (eventString(p.Value) != '&') {
      pathData.Add(FetchWR14PathNode(eventString, p))
    }
    p.Value += 1
    pathData
  }

  /**
   * Each entry is a tag code, an optional E1 child index, and two E4 pairs; the list ends at an
   * '&', which is consumed.
   */
  def FetchChildElementData(eventString: String, p: System.CsRef[Int], expectV14ChildIndex: Boolean): Traversable[ChildElementData] = {
    val retval: System.Collections.Generic.List[ChildElementData] = new System.Collections.Generic.List[ChildElementData]
    while (eventString(p.Value) != '&') {
      val childElementData: ChildElementData = new ChildElementData
      childElementData.tagCode = FetchElementTagCode(eventString, p)
      if (expectV14ChildIndex) {
        val INDIRECT_CHILD_MAGIC: Int = 58
        val INDEX_ABOVE_56_MAGIC: Int = 57
        childElementData.childIndex = FetchE1(eventString, p)
        // A child index that decodes to 58 is stored as 0.
        if (childElementData.childIndex == INDIRECT_CHILD_MAGIC) {
          childElementData.childIndex = 0
        }
      }
      val x: System.CsRef[Int] = new System.CsRef[Int](0)
      val y: System.CsRef[Int] = new System.CsRef[Int](0)
      val width: System.CsRef[Int] = new System.CsRef[Int](0)
      val height: System.CsRef[Int] = new System.CsRef[Int](0)
      FetchE4(eventString, p, x, y)
      // This pair's first value goes to height and its second to width, so height is read with l -
      // less digits and width with l.
      FetchE4(eventString, p, height, width)
      childElementData.x = x.Value
      childElementData.y = y.Value
      childElementData.width = width.Value
      childElementData.height = height.Value
      retval.Add(childElementData)
    }
    p.Value += 1
    retval
  }

  /**
   * Bits of the one-digit nodeType select optional fields. Scala evaluates the arguments in the
   * order written, and that order matches the wire order: ID, type code, name, custom ID, then
   * parent element ID. Reordering them would read fields from the wrong positions.
   */
  def FetchWR14PathNode(eventString: String, p: System.CsRef[Int]): WR14ElementPathNode = {
    val tagCode: Int = FetchElementTagCode(eventString, p)
    val index: Int = FetchE1(eventString, p)
    val nodeType: Int = B64Dec(FetchN(eventString, p, 1))

    WR14ElementPathNode.Create(
      tagCode,
      index,
      elementID = if ((nodeType & PathNodeType.ID) != 0) FetchUriEscapedTag(eventString, p) else "",
      typeCode = if ((nodeType & PathNodeType.TypeCode) != 0) B64Dec(FetchN(eventString, p, 1)) else 0,
      name = if ((nodeType & PathNodeType.Name) != 0) FetchUriEscapedTag(eventString, p) else "",
      customID = if ((nodeType & PathNodeType.CustomID) != 0) FetchUriEscapedTag(eventString, p) else "",
      parentElementID = if((nodeType & PathNodeType.ParentEID) != 0 ) FetchE1(eventString,p) else 0
    )
  }

  /**
   * Unpacks one E2 lead digit: two sign bits and two 2-bit lengths, each length from 0 to 3.
   */
  private def B64e2Splitcode(c: Int): Array[Int] = {
    val retval: Array[Int] = new Array[Int](4)
    retval(e2Splitcodes.xm) = (c >> 5) & 1
    retval(e2Splitcodes.xl) = (c >> 3) & 3
    retval(e2Splitcodes.ym) = (c >> 2) & 1
    retval(e2Splitcodes.yl) = c & 3
    retval
  }

  private def B64e4Splitcode(c: Int): Array[Int] = {
    val retval: Array[Int] = new Array[Int](4)
    retval(e4Splitcodes.xm) = (c >> 5) & 1
    retval(e4Splitcodes.ym) = (c >> 4) & 1
    retval(e4Splitcodes.less) = (c >> 3) & 1
    retval(e4Splitcodes.l) = c & 7
    retval
  }

  /**
   * Splits a 6-bit digit into two 3-bit halves.
   */
  private def B64ebkSplitcode(c: Int): Array[Int] = {
    val retval: Array[Int] = new Array[Int](2)
    retval(ebkSplitcodes.b) = (c >> 3) & 7
    retval(ebkSplitcodes.k) = c & 7
    retval
  }

  /**
   * Splits a 12-bit value into its top 3 bits and its low 9 bits.
   */
  private def B64e3Splitcode(c: Int): Array[Int] = {
    val retval: Array[Int] = new Array[Int](2)
    retval(e3Splitcodes.k) = (c >> 9) & 7
    retval(e3Splitcodes.kc) = c & 511
    retval
  }

  /**
   * Horner's rule in base 64: for example, "BA" is 1 * 64 + 0 = 64. An empty string gives 0, and
   * more than ten digits overflow a Long.
   */
  def B64DecLong(s: String): Long = {
    var x: Long = 0
    var i: Int = 0
    while (i < s.length) {
      {
        x *= 64
        x += B64DecChar(s(i))
      }
      i += 1
    }
    x
  }

  /**
   * Keeps only the low 32 bits of the Long result.
   */
  def B64Dec(s: String): Int = B64DecLong(s).asInstanceOf[Int]

  /**
   * Each pair of digits is one 12-bit code, and the dictionary starts with the 256 single bytes.
   * Example: "BBEA" reads 65, giving "A", then 256, which is not yet defined, giving "AA"; the
   * result is "AAA". An empty input returns an empty string, and an odd length throws.
   */
  def LZWDecode(strBase64: String): String = {

    if (strBase64.length == 0)
      return ""

    val dictionary: Array[System.Collections.Generic.List[Byte]] = new Array[System.Collections.Generic.List[Byte]](4096)

    //To change the initial dictionary change the following loop (max 255)
    var i: Int = 0
    while (i < 256) {
      {

        dictionary(i) = new System.Collections.Generic.List[Byte](1)
        // Values 128 to 255 become negative Bytes with the same bit pattern, which UTF-8 decoding
        // reads as the original byte.
        dictionary(i).Add(i.asInstanceOf[Byte])
      }
      i += 1
    }

    var nCurrentWordCode: Int = 256 //size of initial dict.

    var outputData: System.Collections.Generic.List[Byte] = new System.Collections.Generic.List[Byte]
    var nOldCode: Int = LZWCode(strBase64, 0)
    var CHAR: Byte = 0
    outputData.AddRange(LZWEntry(dictionary, nOldCode))
    CHAR = dictionary(nOldCode)(0)
    var nPos: Int = 2
    while (nPos < strBase64.length) {
      {
        val nNewCode: Int = LZWCode(strBase64, nPos)
        nPos += 2
        var strCur: System.Collections.Generic.List[Byte] = new System.Collections.Generic.List[Byte]
        // A code at or past the next free slot is treated as the previous entry plus that entry's
        // first byte.
        if (nNewCode >= nCurrentWordCode) {
          strCur.AddRange(LZWEntry(dictionary, nOldCode))
          strCur.Add(CHAR)
        } else strCur.AddRange(LZWEntry(dictionary, nNewCode))
        outputData.AddRange(strCur)

        CHAR = strCur(0)

        // The dictionary is capped at 4096 entries. Once it is full, decoding goes on using the
        // existing entries, and no new ones are added.
        if (nCurrentWordCode < dictionary.length) {
          if (dictionary(nCurrentWordCode) == null) dictionary(nCurrentWordCode) = new System.Collections.Generic.List[Byte]
          dictionary(nCurrentWordCode).AddRange(LZWEntry(dictionary, nOldCode))
          dictionary(nCurrentWordCode).Add(CHAR)
          nCurrentWordCode += 1
        }

        nOldCode = nNewCode
      }
    }
    Encoding.UTF8.GetString(outputData.ToArray)
  }

  /**
   * Code k occupies characters 2k and 2k + 1. A code with no second character throws.
   */
  private def LZWCode(s: String, pos: Int): Int = {
    if (pos + 1 >= s.length) throw new IllegalArgumentException("LZW data has an odd length")
    (B64DecChar(s(pos)) << 6) | B64DecChar(s(pos + 1))
  }

  private def LZWEntry(dictionary: Array[System.Collections.Generic.List[Byte]], code: Int): System.Collections.Generic.List[Byte] = {
    val entry = dictionary(code)
    if (entry == null) throw new IllegalArgumentException("LZW code " + code + " is not defined")
    entry
  }

  /**
   * Reads one E4 pair (width, then height) and then an E1 orientation, in that order.
   */
  def FetchOrientedLayout(eventString: String, p: System.CsRef[Int]): OrientedLayout = {
    val retval: OrientedLayout = new OrientedLayout
    val lw: System.CsRef[Int] = new System.CsRef[Int](0)
    val lh: System.CsRef[Int] = new System.CsRef[Int](0)
    FetchE4(eventString, p, lw, lh)
    retval.layoutViewportWidth = lw.Value
    retval.layoutViewportHeight = lh.Value
    retval.orientation = FetchE1(eventString, p)
    retval
  }

  /**
   * Any character outside the alphabet, including '=' and '&', throws
   * InvalidB64CharacterException.
   */
  private def B64DecChar(c: Char): Int = {
    if (sB64Dic.ContainsKey(c))
      sB64Dic(c).asInstanceOf[Int]
      else throw new InvalidB64CharacterException(c)
  }

}
