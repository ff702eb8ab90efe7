/*
 * Feeds a sample session through the processor's calculation and checks the recording JSON, events
 * XML, DSR streams document and HTML it produces. It also tests single parts in isolation: the
 * time and scroll calculators, the double-tap gesture handler, stream indexing, stream inflation
 * and the XML converters. Each full run builds five messages from the sample, adds location and
 * device data to a fresh metadata container, parses the events and reads CalculationResults back
 * by type.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import java.util.Base64

import akka.agent.Agent
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.{RecordingMessage, RecordingMessageFactory, SessionDetails, SessionMetadata}
import com.dalnorex.pipeline.common.metrics.MetricRegistryStub
import com.dalnorex.pipeline.processor.ddr.{DeviceCategory, DeviceData}
import com.dalnorex.pipeline.processor.geoip.GeoIp.GeoIPLocation
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults
import com.dalnorex.pipeline.processor.logic.calculation.gestures.{DoubleTapZoomGestureHandler, Gestures}
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.{IndexedSessionEvents, IndexedStreamEvents, StreamMessages}
import com.dalnorex.pipeline.processor.logic.converters.xml.{SessionEventsXmlConverter, StreamsXmlConverter}
import com.dalnorex.pipeline.wrmodel.events._
import org.json4s.native.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.ExecutionContext.Implicits.global
import scala.xml.XML

class ProcessorCalculationTest {

  /**
   * The zone-local client time is expected nine hours after the UTC one. The single search engine
   * entry, with keyword parameter q, yields the referrer's Term and its Medium of organic search.
   */
  private val config = Configuration(Agent(Map(
    "Processor.MaxPageWidthAndHeightSizeInPixels" -> "20000",
    "Processor.MaxMouseEventsCount" -> "10000",
    "Processor.RecordingTimeZoneInfo" -> "Asia/Tokyo",
    "Processor.SearchEngineMetadataSet" -> """[{"KeywordQueryStringParameter":"q","MaxDnsNameParentDomains":2,"Name":"google","SearchEngineType":1}]""",
    "Processor.DalnoRexUrlRegex" -> "dalnorex")), "local", "processor", "")

  // The collector's sample (see SampleSession), with the messages in stream order.
  import com.dalnorex.pipeline.testkit.SampleSession._

  /**
   * Messages 0 to 4 carry the query actions, the text actions, the Base64-decoded binary actions,
   * then the deflated HTML and CSS. The given query is placed inside the first message's query
   * string.
   */
  private def session(binary: String, query: String) = SessionDetails(SessionMetadata(9001, 42, 7, 3, "10.0.0.1", "Mozilla/5.0 (X11; Linux x86_64)"), List(
    RecordingMessageFactory(s"9001&7&e&0&0&0&0&$query&0", Array.emptyByteArray, 1700000000500L),
    RecordingMessageFactory("9001&7&e&1&0&1&0&0", textActions.getBytes("UTF-8"), 1700000001000L),
    RecordingMessageFactory("9001&7&e&2&0&2&1&64", Base64.getDecoder.decode(binary), 1700000002000L),
    RecordingMessageFactory("9001&7&e&3&1&0&32&0", deflated(html), 1700000002000L),
    RecordingMessageFactory("9001&7&e&4&2&0&32&0", deflated(css), 1700000002000L)))

  // As the flow does it: a fresh container, the session, geo and device data, the parsing, then the calculation.
  private def calculate(binary: String, query: String = queryActions,
                        calculation: ProcessorCalculation = new ProcessorCalculation(config, MetricRegistryStub)): CalculationResults = {
    val metadata = calculation.createMetadataInstance
    metadata.put(session(binary, query))
    metadata.put(GeoIPLocation("Germany", "DE", "Berlin", "Land Berlin", "BE"))
    metadata.put(DeviceData(DeviceCategory.PersonalComputer, "Linux"))
    metadata[IndexedSessionEvents]()
    calculation.calculate(metadata)[CalculationResults]()
  }

  @Test
  def calculatesTheRecordingJsonEventsXmlAndDsrOfASession(): Unit = {
    val results = calculate(binaryActions)

    val json = parse(results.recordingsJson)
    // The expected HTML gains a base element right after head, whose href is the Location up to
    // its last slash.
    val htmlWithBase = html.replace("<head>", """<head><base href="https://shop.example.com/cart/">""")
    // Each JSON field is compared as a string, so numbers and text are checked the same way.
    Map[String, Any]("SID" -> 9001, "PID" -> 7, "UID" -> 42, "MessageCount" -> 5, "MessagesSize" -> (queryActions.length + 23 + 20),
      "Length" -> 1805, "TimeInit" -> 10, "TimeLoad" -> 210, "TimeUnload" -> 1805, "TimeExitPause" -> 300, "TimeToFirstClick" -> 300,
      "ClientDate" -> 1700000000000L, "RecordingDate" -> 1700000000490L, "RecordingDateJs" -> 1700000000, "TimeZone" -> 120,
      "ClientRecordingDateTimeUtc" -> "2023-11-14 22:13:20.500", "ClientRecordingDateTimeZone" -> "2023-11-15 07:13:20.500",
      "ClientWidthInitial" -> 1584, "ClientHeightFinal" -> 800, "SizeWndIniW" -> 1600, "SizeWndEndH" -> 900,
      "SizeScrollW" -> 1584, "SizeScrollH" -> 3200, "CountScrollY" -> 2, "CountScrollX" -> 0, "MaxScrollPercent" -> 37,
      "CountMouseMove" -> 2, "CountMouseDown" -> 1, "ClicksOnLinkLikeElements" -> 1, "ClicksOnNonLinkLikeElements" -> 1, "Exposure" -> 40,
      "ContentSourceID" -> 2, "Location" -> "https://shop.example.com/cart/index.html", "Domain" -> "shop.example.com",
      "Referrer" -> "https://www.google.com/search?q=shoes", "Medium" -> "Organic search", "Term" -> "shoes",
      "LanguageCode" -> "en-US", "Navigator" -> "Mozilla/5.0", "Version" -> 3, "VersionMinor" -> 2, "WRGlobalCounter" -> 5,
      "Country" -> "Germany", "DeviceTypeID" -> 1, "HTMLSize" -> htmlWithBase.length, "HtmlCharset" -> "utf-8", "Description" -> ""
    ).foreach { case (key, value) => assertEquals(key, value.toString, (json \ key).values.toString) }
    assertEquals(htmlWithBase, results.html)

    val events = XML.loadString(results.events)
    // The root's attributes repeat many JSON figures, such as t 10 for TimeInit and exposure 40.
    Map("contentSource" -> "stream", "t" -> "10", "w" -> "1600", "h" -> "900", "cw" -> "1584", "ch" -> "800", "sw" -> "1584", "sh" -> "3200",
      "itime" -> "1700000000000", "timeZone" -> "2", "uid" -> "42", "uid2" -> "64", "version" -> "14", "length" -> "1805",
      "activeTime" -> "505", "rtime" -> "1700000000490", "errorCount" -> "0", "messagesCount" -> "5", "exposure" -> "40",
      "clicksOnLinkLikeElements" -> "1", "clicksOnNonLinkLikeElements" -> "1", "timeToFirstClick" -> "300", "country" -> "Germany"
    ).foreach { case (name, value) => assertEquals(name, value, (events \ s"@$name").text) }
    // Fifteen child elements in recorded order: init and load, the stream and upload entries, the
    // pointer, click and scroll events, then unload.
    assertEquals(Seq("init", "load", "stream", "stream", "execextern", "uploadstream", "elmPos", "mousemove", "mousemove", "mousedown",
      "click", "click", "scrolly", "scrolly", "unload"), events.child.map(_.label))
    // This run must appear contiguous, ending in unload at t 1805, the same figure as Length and
    // TimeUnload.
    assertTrue(results.events.contains("""<mousemove t="260" x="100" y="50" /><mousemove t="290" x="90" y="70" />""" +
      """<mousedown t="295" x="90" y="70" b="1" /><click t="300" id="7" /><click t="305" id="9" />""" +
      """<scrolly t="405" y="400" /><scrolly t="505" y="250" /><unload t="1805" exitPause="300" />"""))

    // The upload stream carries the page; only the other declared stream goes to the DSR.
    val streams = XML.loadString(results.dsr) \ "streamdata"
    assertEquals(Seq(("215", "2", "a>b{color:red}")), streams.map(s => ((s \ "@t").text, (s \ "@streamID").text, s.text)))
  }

  @Test
  def givesSessionsWithTheSameMessagesTheSameRecordingXml(): Unit = {
    val calculation = new ProcessorCalculation(config, MetricRegistryStub)
    // One ProcessorCalculation instance runs twice, so identical XML shows that a run leaves
    // nothing that changes the next.
    val Seq(first, second) = Seq.fill(2)(calculate(binaryActions, calculation = calculation).events)
    assertEquals(first, second)
  }

  @Test
  def takesTheTerminationTimeFromAStopThatEndsTheSession(): Unit = {
    // The altered binary payload is expected to end in a stop element at 1805 in place of unload,
    // with the exit pause still 300.
    val results = calculate(binaryActions.replace("cEs8Po", "xEs8Po"))
    assertEquals("300", (parse(results.recordingsJson) \ "TimeExitPause").values.toString)
    assertTrue(results.events.contains("""<stop t="1805" exitPause="300" />"""))
  }

  @Test
  def timesASessionThatHasNotEndedWithNoExitPause(): Unit = {
    // The container holds only empty events and the session, so no ending event exists and the
    // termination time stays 0.
    val metadata = new MetadataContainer
    metadata.put(new IndexedSessionEvents)
    metadata.put(session(binaryActions, queryActions))
    new TimeCalculator(config).calculate(metadata)
    assertEquals(0L, metadata[TimeMetadata]().timeOfStartSessionTerminationInMilliseconds)
  }

  @Test
  def keepsALocationWithASpaceAndTreatsAReferrerWithoutAHostAsNone(): Unit = {
    // Puts an encoded space in the location path and an underscore in the referrer host.
    val results = calculate(binaryActions, queryActions.replace("%2Fcart%2F", "%2Fmy%20cart%2F").replace("www.google.com", "my_shop.example"))
    val json = parse(results.recordingsJson)
    // The space comes back decoded in Location, and Medium is null for the referrer without a
    // usable host.
    assertEquals(Seq("https://shop.example.com/my cart/index.html", null), Seq("Location", "Medium").map(key => (json \ key).values))
    assertTrue(results.html.contains("""<head><base href="https://shop.example.com/my cart/">"""))
  }

  @Test
  def aDocumentOfNoHeightHasNoScrollPercentage(): Unit = {
    // The scroll size has a height of 0, and the percentage is expected to be 0.
    val load = LoadSessionEvent(10, 10, GridSize(1600, 900), GridSize(1584, 800), GridSize(1584, 0), OrientedLayout(1584, 800, 0))
    assertEquals(0, new ScrollCalculator().calculateMaxScrollPercentage(new IndexedSessionEvents, load))
  }

  @Test
  def countsADoubleTapMeasuredAgainstTheLastResize(): Unit = {
    val metadata = new MetadataContainer
    metadata.put(DeviceData(DeviceCategory.Smartphone, "Android", displayWidth = 25, displayHeight = 45))
    val handler = new DoubleTapZoomGestureHandler
    val state = handler.createInitialState(metadata)
    def resize(t: Long) = ResizeSessionEvent(t, t, GridSize(400, 700), GridSize(400, 700), ScrollSize(None, None), OrientedLayout(400, 700, 0))
    def tap(t: Long) = TouchStartSessionEvent(t, t, 5, 1, 1, GridPoint(100, 200))
    // The two taps, 200 apart, return nothing themselves. The double tap is reported only when the
    // next resize, at 1500, is handled.
    assertEquals(Seq(None, None, None, Some(Gestures.DoubleTap)), Seq(resize(100), tap(1000), tap(1200), resize(1500)).map(handler.handle(_, state)))
  }

  @Test
  def numbersExecutionStreamsAfterEveryRecordedStream(): Unit = {
    val events = new IndexedSessionEvents
    // Declares a stream, uploads one, then adds an execution whose script text is run().
    Seq(StreamDeclarationSessionEvent(1, 1, 1, 10), UploadStreamSessionEvent(2, 2, 2), new ExecutionSessionEvent(3, 3, "run()")).foreach(events.add(_))
    val page = RecordingMessage(1, 32, 2, 0, 14, "", deflated(html))
    val streams = new IndexedStreamEvents(List(page), events).recordingStreamsById
    // Stream 2 decodes to the page HTML, and the execution is expected under id 3, the next id
    // after recorded stream 2.
    assertEquals((html, "run()"), (streams(2).decodedContent, new String(streams(3).messages.head.body)))
  }

  @Test
  def inflatesTheBase64BodyOfABinaryDeflatedStream(): Unit =
    // StreamMessages over one deflated message is expected to give back the original CSS.
    assertEquals(css, new StreamMessages(2, 96, 14, List(RecordingMessage(1, 96, 2, 0, 14, "", deflated(css)))).message)

  @Test
  def writesTheTimeOfAFieldEvent(): Unit =
    // A field event becomes a field element holding its time, name and value.
    assertEquals("""<field t="5" name="q">shoes</field>""", SessionEventsXmlConverter.convertField(FieldSessionEvent(5, 5, "q", "shoes")))

  @Test
  def writesNoStreamsDocumentForASessionWithoutStreams(): Unit = {
    val metadata = new MetadataContainer
    metadata.put(new IndexedStreamEvents(Nil, new IndexedSessionEvents))
    // A session without streams yields an empty string, not an empty document.
    assertEquals("", StreamsXmlConverter.toXml(metadata))
  }
}
