/*
 * Tests the protocol 14 action-string parser and the model classes around it. A full string must
 * yield typed session events whose times and mouse positions accumulate from deltas, and separate
 * calls must not share that running state. UserEventRegistrar must choose a parser by code and
 * protocol version. FieldHandle and IndexedWREventList must compare, hash, render and search as
 * the assertions state. The action strings are built from the class's fields, so each expected
 * value follows from them.
 */
package com.dalnorex.pipeline.wrmodel.core

import com.dalnorex.pipeline.wrmodel.analytics.{FieldHandle, TagCodes, WR14ElementPathNode}
import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.exceptions.UnknownUserEventCodeException
import com.dalnorex.pipeline.wrmodel.parsers.{UploadStreamUserEventParser, UploadUserEventParser}
import com.dalnorex.pipeline.wrmodel.userevents._
import org.junit.Assert._
import org.junit.Test

class CTMessageParserTest {

  import MouseButtonStateTypes.{mb0, mb1}
  import MouseKeyStateTypes.mk0

  // Protocol 14. Each event is its code, its fields, then the time delta (base-64 digits A=0 .. /=63;
  // "8Xy" is a two-digit number, an E2 pair is one header digit then x then y).
  private val init = "aMozilla%2F5.0&Linux&" + "SQ4eA" + "A" + "Y" + "YvP5WgA&" + "2&" + // screen h 1080 w 1920, window 0,0, depth 24, init time, zone
    "SOEZA" + "SMgYw" + "AB" + "1" + "en-us&" + "AAAAHh" + "AAAABA" + // browser 900x1600, client 800x1584, mask, cookie, language, uids
    "DCB" + "A" + "CYwMg" + "A" + "A" + "K" + "FEDC" + "K" // version 3.2, history 1, layout 1584x800, ratio 1.0, counters, +10 ms
  /**
   * Comes 200 ms after the init event at 10, so the load event is at 210.
   */
  private val load = "bSOEZASMgYwCYwyACYwMgA8DI" // document 1584x3200, +200 ms
  /**
   * Deltas accumulate: the first move reaches (100, 50) at 210 + 50 = 260, and the second reaches
   * (100 - 10, 50 + 20) = (90, 70) at 290.
   */
  private val moves = "fRBkyy" + "fpKUe" // +100,+50 at +50 ms; -10,+20 at +30 ms
  private val downAndClick = "hIAF" + "nHF" // left button down at the last point, click on element 7
  /**
   * 400 down then 150 up gives positions 400 and 250, at 300 + 100 = 400 and 500 ms.
   */
  private val scrolls = "e8GQ8Bk" + "E8CW8Bk" // down 400 then up 150, each +100 ms
  private val unload = "cEs8Po" // exit pause 300 ms, +1000 ms

  @Test
  def parsesAnActionStringIntoSessionEventsThroughTheRegisteredParsers(): Unit = {
    // The pieces are joined in time order into one string and parsed with the protocol 14
    // registrations.
    val events = new CTMessageParser().parseActionString(init + load + moves + downAndClick + scrolls + unload, ProtocolVersions.V14)

    assertEquals(Seq(
      InitializationSessionEvent(10, 0, "Mozilla/5.0", "Linux", GridSize(1920, 1080), GridBrowserLocation(0, 0), GridSize(1600, 900),
        GridSize(1584, 800), 24, 1700000000000L, 2.0, false, 1, "1", "en-us", 481, 64, 3, 2, 1, false, OrientedLayout(1584, 800, 0), 1.0,
        PageViewCounters(5, 4, 3, 2)),
      LoadSessionEvent(210, 0, GridSize(1600, 900), GridSize(1584, 800), GridSize(1584, 3200), OrientedLayout(1584, 800, 0)),
      MouseMoveSessionEvent(260, 0, GridPoint(100, 50), mb0, mk0),
      MouseMoveSessionEvent(290, 0, GridPoint(90, 70), mb0, mk0),
      MouseDownSessionEvent(295, 0, GridPoint(90, 70), mb1, mk0),
      DOMElementClickedSessionEvent(300, 0, 7),
      ScrollVerticalSessionEvent(400, 0, 400),
      ScrollVerticalSessionEvent(500, 0, 250),
      UnloadSessionEvent(1800, 0, System.TimeSpan.FromMilliseconds(300))), events.toSeq)
  }

  @Test
  def eachMessageRestartsTimeAndPositionPrediction(): Unit = {
    val parser = new CTMessageParser()
    // Parsing the same string twice with one parser must give equal events. Each call therefore
    // starts again from zero instead of continuing from (90, 70).
    val first = parser.parseActionString(moves, ProtocolVersions.V14).toSeq
    assertEquals(first, parser.parseActionString(moves, ProtocolVersions.V14).toSeq)
    assertEquals(Seq(GridPoint(100, 50), GridPoint(90, 70)), first.map(_.asInstanceOf[MouseMoveSessionEvent].point))
  }

  @Test
  def aSharedCodeIsResolvedByVersionRangeAndAnUnknownOneIsRejected(): Unit = {
    // The same code "O" must map to different parsers in V11 and V12.
    assertEquals(classOf[UploadUserEventParser], UserEventRegistrar.GetParserTypeForUserEventCode("O", ProtocolVersions.V11))
    assertEquals(classOf[UploadStreamUserEventParser], UserEventRegistrar.GetParserTypeForUserEventCode("O", ProtocolVersions.V12))
    // "C" under V13 and "ZZ" under V14 must throw UnknownUserEventCodeException. The
    // AssertionError raised by fail is not caught by that case, so a code that resolves fails the
    // test.
    for (code <- Seq("C" -> ProtocolVersions.V13, "ZZ" -> ProtocolVersions.V14)) {
      try {
        UserEventRegistrar.GetParserTypeForUserEventCode(code._1, code._2)
        fail(s"code $code resolved")
      } catch {
        case _: UnknownUserEventCodeException =>
      }
    }
  }

  @Test
  def aTypedCharacterIsACharacterPressAndAControlShortcutIsNot(): Unit = {
    // "v" packs char code * 4 + modifiers: 'a' alone, then 'a' with Control
    val events = new CTMessageParser().parseActionString("v8GEK" + "v8GGK", ProtocolVersions.V14)
    // Only the first 'a', without Control, counts as a character press.
    assertEquals(Seq(true, false), events.toSeq.map(_.asInstanceOf[CharKeySessionEvent].isCharacterPress))
  }

  /**
   * Builds a node with the given tag, index and anchors, and 0 for the two remaining numbers.
   */
  private def node(tagCode: Int, index: Int, elementID: String = "", customID: String = "", name: String = "") =
    WR14ElementPathNode.Create(tagCode, index, elementID, 0, name, customID, 0)

  @Test
  def elementPathsCompareAndHashByTheirAnchorsAndWriteTagNamesInXPath(): Unit = {
    val body = node(TagCodes.body, 0)
    // Under the same parent, a path anchored by element id "main" must sort before one anchored by
    // custom id "c1".
    val byElementId = new FieldHandle(Seq(body, node(TagCodes.div, 0, elementID = "main", customID = null)))
    val byCustomId = new FieldHandle(Seq(body, node(TagCodes.div, 0, customID = "c1")))
    assertTrue(byElementId.CompareTo(byCustomId) < 0)

    // An element id anchors the path, so the same span under a div or under a table is equal and
    // hashes alike.
    val main = new FieldHandle(Seq(body, node(TagCodes.div, 2), node(TagCodes.span, 0, elementID = "main")))
    val movedMain = new FieldHandle(Seq(body, node(TagCodes.table, 0), node(TagCodes.span, 0, elementID = "main")))
    assertEquals(main, movedMain)
    assertEquals(main.hashCode, movedMain.hashCode)
    // A named input inside a form is equal whatever wrapper lies between them, here div or span.
    def field(wrapper: Int) = new FieldHandle(Seq(body, node(TagCodes.form, 0), node(wrapper, 0), node(TagCodes.input, 0, name = "q")))
    assertEquals(field(TagCodes.div), field(TagCodes.span))
    assertEquals(field(TagCodes.div).hashCode, field(TagCodes.span).hashCode)

    // Without an anchor the tag counts, so div and span at index 1 differ.
    val div = new FieldHandle(Seq(body, node(TagCodes.div, 1)))
    assertNotEquals(div, new FieldHandle(Seq(body, node(TagCodes.span, 1))))
    // Index 1 is written as [2], because XPath positions count from 1.
    assertEquals("/html/body/div[2]", div.ToXPathString(prependHtml = true, prependBody = false))
    // A path through the "main" span is written starting from that id, with the appended a as its
    // child.
    assertEquals("//*[@id=\"main\"]/a", new FieldHandle(main.PathData :+ node(TagCodes.a, 0)).ToXPathString(true, true))
  }

  @Test
  def eventsAreFoundUnderTheInterfacesTheyImplement(): Unit = {
    val click = new ElementClickedUserEvent
    val position = new ElementPositionUserEvent
    val list = new IndexedWREventList(Seq(click, new MouseUserEvent, position))
    // Events come back in list order, and only those implementing IHasElementID, so the plain
    // MouseUserEvent is left out.
    assertEquals(Seq(click, position), list.GetAllEvents[IHasElementID]().toSeq)
  }
}
