/*
 * Sets up and finishes the per-recording calculation step. createMetadataInstance yields a
 * MetadataContainer with this processor's calculators registered, and calculate later turns that
 * container into legacy JSON, two XML documents and page HTML, storing them back in the same
 * container as CalculationResults. The calculator array is built once per ProcessorCalculation and
 * shared by every container it creates.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import com.dalnorex.pipeline.common.utils.Using
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults
import com.dalnorex.pipeline.processor.logic.calculation.gestures.GesturesCalculator
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.SessionMessagesParser
import com.dalnorex.pipeline.processor.logic.calculation.traffic.{ TrafficSourceCalculator, JsonSearchEnginesProvider }
import com.dalnorex.pipeline.processor.logic.calculation.pageview.PageviewCalculator
import com.dalnorex.pipeline.processor.logic.converters.xml.{ StreamsXmlConverter, RecordingXmlConverter }
import com.dalnorex.pipeline.processor.logic.dataobjects.RecordingOutputLegacy.RecordingOutputLegacyJson
import com.dalnorex.pipeline.processor.logic.dataobjects.RecordingOutputLegacy
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration

class ProcessorCalculation(config: Configuration, metrics: AbstractMetricRegistry) {

  private val calculators: Array[Calculator] = {
    // Times each wrapped calculator against this processor's metric registry.
    trait MetricsInstrumentation extends Instrumentation {
      /**
       * Fills the trait's registry with the one given to this processor, so every mixed-in
       * calculator reports into the same registry.
       */
      val metricRegistry = metrics
    }

    // ContentSourceCalculator is the only entry without MetricsInstrumentation, so it gets no
    // timing.
    Array(
      new ContentSourceCalculator(),
      new DimensionsCalculator(config) with MetricsInstrumentation,
      new TrafficSourceCalculator(new JsonSearchEnginesProvider(config)) with MetricsInstrumentation,
      new GesturesCalculator with MetricsInstrumentation,
      new JavaScriptCalculator(config) with MetricsInstrumentation,
      new MouseCalculator(config) with MetricsInstrumentation,
      new TimeCalculator(config) with MetricsInstrumentation,
      new ScrollCalculator with MetricsInstrumentation,
      new SubmitCalculator with MetricsInstrumentation,
      new PageviewCalculator with MetricsInstrumentation,
      new WebpageCalculator with MetricsInstrumentation,
      new SessionMessagesParser with MetricsInstrumentation)
  }

  def calculate(metadata: MetadataContainer): MetadataContainer = {
    // The whole conversion runs inside the "totalCalculation" timer scope, so its time covers all
    // three conversions.
    Using.using(metrics.timer("totalCalculation")) { timer =>
      val recordingOutput = new RecordingOutputLegacy(metadata)
      val recXml = RecordingXmlConverter.toXml(metadata)
      val streamsXml = StreamsXmlConverter.toXml(metadata)

      // dsr takes the streams XML and events takes the recording XML; html is read from the
      // WebpageMetadata entry looked up by type.
      val results = CalculationResults(
        recordingsJson = recordingOutput.toJson,
        html = metadata[WebpageMetadata].htmlContent,
        dsr = streamsXml,
        events = recXml)
      // The container is changed in place and the same instance is returned, not a copy.
      metadata.put(results)

      metadata
    }
  }

  def createMetadataInstance: MetadataContainer = {
    val metadata = new MetadataContainer()
    // A fresh container is made each call, but it receives the same calculator instances as every
    // earlier container.
    calculators.foreach(calculator => metadata.registerCalculator(calculator))
    metadata
  }
}

object ProcessorCalculation {

  case class CalculationResults(recordingsJson: String, html: String, dsr: String, events: String)

}
