/*
 * Pins shim behaviours that differ from their Scala or Java look-alikes, checked on small
 * hand-made inputs.
 */
package System

import System.Collections.Generic.{Dictionary, HashSet}
import org.junit.Assert._
import org.junit.Test

class ShimRulesTest {

  @Test
  def substringTakesALengthAndUnescapeKeepsPlus(): Unit = {
    assertEquals("cde", CsScala.Substring("abcdef", 2, 3))
    assertEquals("", CsScala.Substring("abc", 3))
    assertEquals("a+b c/é", Uri.UnescapeDataString("a+b%20c%2F%C3%A9"))
    // "%zz" lacks two hex digits, so it is copied as written.
    assertEquals("100%zz", Uri.UnescapeDataString("100%zz"))
  }

  @Test
  def tryGetValueResetsTheValueOnAMiss(): Unit = {
    val dictionary = new Dictionary[Int, String]()
    dictionary.Add(1, "one")
    val value = new CsRef[String]("stale")
    assertTrue(dictionary.TryGetValue(1, value))
    assertEquals("one", value.Value)
    assertFalse(dictionary.TryGetValue(2, value))
    assertNull(value.Value)
  }

  @Test
  def hashSetEnumeratesInInsertionOrder(): Unit = {
    val set = new HashSet[Int]()
    for (item <- Seq(42, 7, 19, 3)) set.Add(item)
    assertFalse(set.Add(7))
    assertEquals(Seq(42, 7, 19, 3), set.toSeq)
    // Removing 7 frees its slot and the next Add reuses it, so 5 appears where 7 was.
    set.Remove(7)
    set.Add(5)
    assertEquals(Seq(42, 5, 19, 3), set.toSeq)
  }

  @Test
  def millisecondsIsTheComponentNotTheTotal(): Unit = {
    val span = TimeSpan.FromMilliseconds(4095)
    // 4095 ms is 4 s plus 95 ms; Milliseconds keeps only the 95.
    assertEquals(95, span.Milliseconds)
    assertEquals(4095.0, span.TotalMilliseconds, 0.0)
    assertEquals(new TimeSpan(), TimeSpan.FromMilliseconds(0))
  }
}
