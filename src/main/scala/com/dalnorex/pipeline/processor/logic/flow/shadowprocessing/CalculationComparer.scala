/*
 * Compares two calculation results for one recording: the recording JSON field by field, the HTML
 * head section, and the DSR and events XML. CalculationComparer drives the comparison and leaves
 * mustEqual, withClue and fail abstract. CalculationComparerWithErrorLogging implements them by
 * throwing a private exception, catches it in compareCalculations and logs it instead of
 * rethrowing. Nested withClue calls each prepend their clue, so a message reads from the outermost
 * context inward. In the logging subclass the first failed assertion ends the whole comparison.
 */
package com.dalnorex.pipeline.processor.logic.flow.shadowprocessing

import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults
import com.dalnorex.pipeline.processor.logic.dataobjects.Recording
import org.json4s.{DefaultFormats, FieldSerializer, Formats, JField}
import org.json4s.native.Serialization.read
import org.apache.commons.lang3.{StringUtils => JavaStringUtils}

import scala.reflect.ClassTag
import scala.util.control.NonFatal
import scala.xml.Node

/**
  * Equality assertions with a clue that is prepended to the failure message.
  * `fail` is called whenever an equality check fails; normally it throws an exception.
  */
trait MustEqualWithClue {

  def mustEqual(left: Any, right: Any): Unit

  def withClue[T](clue: Any)(fun: => T): T

  def fail(message: String, cause: Throwable): Nothing

  /**
   * Lets callers write `a mustIndeedEqual b` in infix form, which forwards to the abstract
   * mustEqual.
   */
  implicit class MustDefs(left: Any) {
    def mustIndeedEqual(right: Any): Unit = mustEqual(left, right)
  }
}

/**
  * Logs comparison failures instead of propagating them.
  * Note that it means a failed comparison does not throw, so the logged
  * errors have to be taken into account as well.
  */
class CalculationComparerWithErrorLogging extends CalculationComparer with LazyLogger {

  /**
   * The cause defaults to null, and the handlers in compareCalculations use that to choose between
   * logging with or without a throwable.
   */
  private case class FailedException(msg: String, cause: Throwable = null) extends Exception(msg, cause)

  override def compareCalculations(actualCalculation: CalculationResults,
                                   expectedCalculation: CalculationResults): Unit = {
    try {
      super.compareCalculations(actualCalculation, expectedCalculation)
    } catch {
      // This case must stay before the next one, which would also match a null cause.
      case FailedException(msg, null) => error(msg)
      case FailedException(msg, e)      => error(msg, e)
      // Other non-fatal errors are logged here as well, such as a JSON read that fails or an XML
      // load of the expected side that fails.
      case NonFatal(ex) => error("Unhandled exception during calculation comparison", ex)
    }
  }

  def mustEqual(left: Any, right: Any): Unit = if (left != right) throw FailedException(s"${left.toString} did not equal ${right.toString}")
  /**
   * A clue is added in two ways: a FailedException returned as a value is rebuilt with the clue,
   * and a thrown one is rethrown with it. An empty clue leaves the message unchanged.
   */
  def withClue[T](clue: Any)(fun: => T): T = {
    if (clue == null) {
      throw new NullPointerException("clue was null")
    } else {
      try fun match {
        case FailedException(msg, cause) if (clue.toString != "") => FailedException(prepend(msg, clue), cause).asInstanceOf[T]
        case outcome => outcome
      }
      catch {
        case ex: FailedException =>
          if (clue == "")
            throw ex
          else
            throw FailedException(prepend(ex.msg, clue), ex.cause)
      }
    }
  }
  def fail(message: String, cause: Throwable): Nothing = throw FailedException(message, cause)

  /**
   * Adds a space only when the clue lacks trailing whitespace. For example, "sid=1 originalSid=2"
   * and "a did not equal b" become "sid=1 originalSid=2 a did not equal b".
   */
  private def prepend(msg: String, clue: Any) = if (clue.toString.last.isWhitespace) clue.toString + msg else clue.toString + " " + msg
}

/**
  * Compares the results of two calculations of the same recording.
  */
abstract class CalculationComparer extends MustEqualWithClue {

  // Field names are capitalized on write; on read the first letter is lowered
  // unless the second letter is upper case as well
  implicit val formats: Formats = DefaultFormats.preservingEmptyValues +
    new FieldSerializer[Recording](
      serializer = { case (name, x) => Some((name.head.toUpper + name.substring(1), x)) },
      deserializer = {
        // Names whose second letter is upper case are kept, so "PID" stays "PID" while "Html"
        // becomes "html".
        case JField(name, x) if name.length > 1 && Character.isUpperCase(name.charAt(1)) => (name, x)
        case JField(name, x) => JField(name.head.toLower + name.substring(1), x)
      }
    )

  def compareCalculations(actualCalculation: CalculationResults,
                          expectedCalculation: CalculationResults): Unit = {
    // Both JSON bodies are read with the implicit formats above, so capitalized keys map back onto
    // Recording's fields.
    val actualRecording = read[Recording](actualCalculation.recordingsJson)
    val expectedRecording = read[Recording](expectedCalculation.recordingsJson)

    withClue(s"sid=${actualRecording.originalSID} originalSid=${expectedRecording.originalSID}") {

      // The ignored names must match Recording's declared field names exactly, because
      // caseClassEqualityCheck compares them as strings.
      caseClassEqualityCheck(actualRecording, expectedRecording, "processingDateTimeUtc", "processingDateTimeZone", "originalSID", "messagesSize", "PID", "contentSize", "HTMLSize", "webpageHash")

      compareHtmlHead(actualCalculation, expectedCalculation)

      withClue("Unexpected content in DSR xml - ") {
        compareXml(actualCalculation.dsr, expectedCalculation.dsr, Seq())
      }

      withClue("Unexpected content in events xml - ") {
        compareXml(actualCalculation.events, expectedCalculation.events, Seq(), "pid", "sid", "webPageHash", "pageContentSize")
      }
    }
  }

  def compareHtmlHead(actualCalculation: CalculationResults, expectedCalculation: CalculationResults): Unit = {
    withClue("Unexpected Html Head: ") {
      // Takes the text from "<head" up to, but not including, "</head>", matching
      // case-insensitively. Only the expected side rewrites " />" to ">", so an expected `<meta
      // a="1" />` equals an actual `<meta a="1">`.
      val expectedHtmlUntilHead = expectedCalculation.html.substring(JavaStringUtils.indexOfIgnoreCase(expectedCalculation.html, "<head"), JavaStringUtils.indexOfIgnoreCase(expectedCalculation.html, "</head>")).replace(" />", ">")
      val actualHtmlUntilHead = actualCalculation.html.substring(JavaStringUtils.indexOfIgnoreCase(actualCalculation.html, "<head"), JavaStringUtils.indexOfIgnoreCase(actualCalculation.html, "</head>"))
      actualHtmlUntilHead mustIndeedEqual expectedHtmlUntilHead
    }
  }

  def compareXml(actualXml: String, expectedXml: String, ignoreElements: Seq[String], ignoreAttributes: String*): Unit = {
    val attributesToIgnore = ignoreAttributes.toSet
    val eventsToIgnore = ignoreElements.toSet

    val actual: Node = try {
      // Takes the first "recording" element found at any depth. Only a parse error on the actual
      // side is turned into fail with its cause.
      scala.xml.XML.loadString(actualXml).\\("recording").head
    } catch {
      case ex: org.xml.sax.SAXParseException => fail(message = "Actual Xml cannot be parsed (see cause for details)", ex)
    }

    val expected = scala.xml.XML.loadString(expectedXml).\\("recording").head

    // Attributes are paired by name, so one present on a single side is compared with None.
    val (actualAttributes, expectedAttributes) = (actual.attributes.asAttrMap, expected.attributes.asAttrMap)
    (actualAttributes.keySet ++ expectedAttributes.keySet)
      .foreach(name => {
        if (!attributesToIgnore.contains(name))
          withClue("Unexpected attribute: ") {
            (name, actualAttributes.get(name)) mustIndeedEqual (name, expectedAttributes.get(name))
          }
      })

    // Zip stops at the shorter child list, so the counts are compared after the pairs. The ignore
    // check uses the expected label.
    actual.child.zip(expected.child).filterNot { case (actualEvent, expectedEvent) => eventsToIgnore.contains(expectedEvent.label) } foreach {
      case (actualEvent, expectedEvent) =>
        withClue("Unexpected element: ") {
          actualEvent mustIndeedEqual expectedEvent
        }
    }
    withClue("Unexpected element count: ") {
      // Each side's count leaves out ignored labels, so extra trailing children that the zip above
      // skipped still cause a failure here.
      actual.child.count(e => !eventsToIgnore.contains(e.label)) mustIndeedEqual expected.child.count(e => !eventsToIgnore.contains(e.label))
    }
  }

  def caseClassEqualityCheck[T <: Product : ClassTag](actual: T, expected: T, ignoreFields: String*): Unit = {
    val toIgnore = ignoreFields.toSet
    // Declared fields are paired with productIterator values by position, so this relies on
    // getDeclaredFields listing constructor fields first and in order. The zip drops any extra
    // declared fields.
    val productNames = expected.getClass.getDeclaredFields.view.map(_.getName).toIterator
    productNames.zip(expected.productIterator.zip(actual.productIterator)).foreach {
      case ((fieldName, (expectedField, actualField))) =>
        if (!toIgnore.contains(fieldName))
          // The clue reads like "Recording_html: ", naming the field that differs.
          withClue(expected.getClass.getSimpleName + "_" + fieldName + ": ") {
            actualField mustIndeedEqual expectedField
          }
    }
  }
}
