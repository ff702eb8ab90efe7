/*
 * Tests shadow processing's parts without any queue. calculate runs a ProcessorCalculation, built
 * from the CSV settings, on a fixed two-message session. PackageExtraction must round-trip those
 * results through a file, and CalculationComparerWithErrorLogging must log one line per difference
 * found. Mismatches are seen only through logging: loggedErrors attaches a list appender to that
 * class's logback logger while a body runs, and SessionProcessingTest uses it around a whole flow.
 */
package com.dalnorex.pipeline.processor.logic.flow.shadowprocessing

import java.nio.file.Files

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.classic.{Logger => LogbackLogger}
import ch.qos.logback.core.read.ListAppender
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.{RecordingMessage, SessionDetails, SessionMetadata}
import com.dalnorex.pipeline.common.metrics.CodaHaleMetricRegistry
import com.dalnorex.pipeline.common.utils.Deflate
import com.dalnorex.pipeline.processor.ddr.{DeviceCategory, DeviceData}
import com.dalnorex.pipeline.processor.geoip.GeoIp.GeoIPLocation
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults
import com.dalnorex.pipeline.testkit.TestConfig
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._

class ShadowProcessingTest {
  import ShadowProcessingTest._

  @Test
  def savedPackageFileExtractsToTheCalculationResults(): Unit = {
    val results = calculate(jsError)
    // A fresh temp directory keeps each run's package file apart.
    val file = Files.createTempDirectory("packages").resolve(s"$sid.pkg")
    PackageExtraction.savePackage(file.toString, results)
    assertEquals(results, PackageExtraction.extractPackage(file.toString))
  }

  @Test
  def equalCalculationsOfTheSameSessionLogNoMismatch(): Unit =
    // Two calculations of the same input compare equal, so the comparer logs nothing.
    assertEquals(Nil, comparisonErrors(calculate(jsError), calculate(jsError)))

  @Test
  def aCalculationThatLostAJavaScriptErrorIsLoggedAsAMismatch(): Unit =
    // The expected line names both session ids, then the field, the actual value and the original
    // value, in that order.
    assertEquals(List(s"sid=$sid originalSid=$sid Recording_jsErrors: List() did not equal List(JavaScriptErrorDetails(x is undefined,http://shop.example/app.js,12,false))"),
      comparisonErrors(actual = calculate(""), original = calculate(jsError)))

  @Test
  def anEventAddedAtTheEndIsLoggedAsAMismatch(): Unit = {
    val original = calculate(jsError)
    // Inserting an unload element before the closing recording tag makes the actual events xml one
    // element longer than the original's three.
    assertEquals(List(s"sid=$sid originalSid=$sid Unexpected content in events xml - Unexpected element count: 4 did not equal 3"),
      comparisonErrors(original.copy(events = original.events.replace("</recording>", """<unload t="9" /></recording>""")), original))
  }
}

object ShadowProcessingTest {
  /**
   * Fixed session id shared by both messages, the metadata and the expected log lines.
   */
  val sid = (86400000L << 22) + 18
  /** A script error event at the upload's time. */
  val jsError = "sx%20is%20undefined&http://shop.example/app.js&12&A"
  private val calculation = new ProcessorCalculation(TestConfig.fromCsv(), new CodaHaleMetricRegistry("test"))

  /**
   * Runs the program's calculation as the flow does, on a session whose page is uploaded as stream 1:
   * stream 0 holds the upload, its location, the given events and the unload.
   */
  def calculate(events: String): CalculationResults = {
    val html = "<html><head><title>Shop</title></head><body>Hi</body></html>"
    // Message 1 carries the events in its body; message 2 carries the page, deflated and
    // base64-encoded, as stream 1.
    val messages = List(
      RecordingMessage(1, 1, 0, 1, 16, s"$sid&501&16&1&0&1&1", s"OBAKhttp://shop.example/a/page.html&A${events}cAAK".getBytes, 1500000000000L),
      RecordingMessage(2, 32, 1, 1, 16, s"$sid&501&16&2&1&1&32", Deflate.encodeBase64(Deflate.compress(html.getBytes)), 1500000000000L))
    // The metadata gets the session details plus an empty GeoIP location and a fixed device before
    // the calculation runs.
    val metadata = calculation.createMetadataInstance
    metadata.put(SessionDetails(SessionMetadata(sid, 7L, 501, 5, "127.0.0.1", "Mozilla/5.0"), messages))
    metadata.put(GeoIPLocation("", "", "", "", ""))
    metadata.put(DeviceData(DeviceCategory.PersonalComputer, "Linux"))
    calculation.calculate(metadata)[CalculationResults]
  }

  /** The errors CalculationComparerWithErrorLogging logs while comparing. */
  def comparisonErrors(actual: CalculationResults, original: CalculationResults): List[String] =
    loggedErrors(new CalculationComparerWithErrorLogging().compareCalculations(actual, original))

  /** What CalculationComparerWithErrorLogging logs while the body runs. */
  def loggedErrors(body: => Any): List[String] = {
    // The cast requires logback as the SLF4J binding. The appender is started before it is
    // attached and is detached in finally even when the body throws, and then its events are
    // formatted in logging order. Any event on this one logger is caught, from whatever thread,
    // while the body runs.
    val logger = LoggerFactory.getLogger(classOf[CalculationComparerWithErrorLogging]).asInstanceOf[LogbackLogger]
    val appender = new ListAppender[ILoggingEvent]
    appender.start()
    logger.addAppender(appender)
    try body finally logger.detachAppender(appender)
    appender.list.asScala.toList.map(_.getFormattedMessage)
  }
}
