/*
 * Computes a session's DocumentDimensions from its indexed events and stores them in the shared
 * metadata container. calculate needs IndexedSessionEvents already put in the container; it
 * prefers the load event, then the initialization event, else an all-zero result.
 * extractDocumentDimensions caps sizes at a configured pixel limit and pairs starting values with
 * those from the last resize.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedSessionEvents
import com.dalnorex.pipeline.processor.logic.dataobjects._
import com.dalnorex.pipeline.wrmodel.events.{BrowserDimensionEvent, SessionEventTypes, Size}

class DimensionsCalculator(configuration: Configuration) extends Calculator {
  override val calculatedType: Class[_] = classOf[DocumentDimensions]

  /**
   * Used as the document size when only an initialization event exists, so the document is
   * recorded as 0 by 0.
   */
  object emptySize extends Size {
    override val width: Int = 0

    override val height: Int = 0

    override def isDefined: Boolean = false
  }

  final val emptyTransformedDimension: TransformedDimension = TransformedDimension(0, 0, 0, 0)
  final val emptyDocumentDimensions: DocumentDimensions = DocumentDimensions(emptyTransformedDimension, emptyTransformedDimension, TwoDimensional(0, 0), OrientationLayout.Unknown, 0)
  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val indexedEvents: IndexedSessionEvents = metadataContainer[IndexedSessionEvents]()
    val dimensions: DocumentDimensions = indexedEvents.loadSessionEvent match {
      case Some(loadEvent) => extractDocumentDimensions(loadEvent.document,indexedEvents, loadEvent)
      // With no load event there is no document size, so emptySize is passed while browser and
      // client sizes still come from the initialization event.
      case None if indexedEvents.initializationSessionEvent.nonEmpty => extractDocumentDimensions(emptySize, indexedEvents, indexedEvents.initializationSessionEvent.get)
      case _ => emptyDocumentDimensions
    }

    metadataContainer.put(dimensions)
  }


  def extractDocumentDimensions(document: Size, indexedEvents: IndexedSessionEvents,event: BrowserDimensionEvent): DocumentDimensions = {
    // Read on every call, and toInt throws NumberFormatException if the setting is not numeric.
    // With a limit of 10000, a browser width of 12000 becomes 10000.
    val maxPageSize: Int = configuration("Processor", "MaxPageWidthAndHeightSizeInPixels").toInt
    // With no resize events this is None, so the final sizes equal the initial ones.
    val lastResize = indexedEvents.getEventsByType(SessionEventTypes.Resize).lastOption

    // Initial sizes come from the given event, final sizes from the last resize (if any)
    val (browserInitial, clientInitial) = getLimitedScale(event, maxPageSize)
    val (browserFinal, clientFinal) = getLimitedScale(lastResize.getOrElse(event), maxPageSize)

    // Orientation and layout viewport width come from the starting event, not from the last
    // resize.
    DocumentDimensions(TransformedDimension(browserInitial, browserFinal),
      TransformedDimension(clientInitial, clientFinal),
      TwoDimensional(document.width, document.height),
      OrientationLayout(event.orientedLayout.orientation),
      event.orientedLayout.layoutViewportWidth)
  }

  // Browser and client sizes, each dimension capped at maxPageSize
  def getLimitedScale(event: BrowserDimensionEvent, maxPageSize: Int): (TwoDimensional, TwoDimensional) = {
    (
      TwoDimensional(math.min(event.browser.width, maxPageSize), math.min(event.browser.height, maxPageSize)),
      TwoDimensional(math.min(event.client.width, maxPageSize), math.min(event.client.height, maxPageSize))
    )
  }
}
