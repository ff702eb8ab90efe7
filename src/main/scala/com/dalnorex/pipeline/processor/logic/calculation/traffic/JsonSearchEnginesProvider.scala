/*
 * Supplies search-engine metadata parsed from a JSON string in the Processor configuration, and
 * parses again only when that string changes. Each call reads the current setting and compares it
 * with the last string parsed. When they differ, it extracts a new list and only then records the
 * string. When they match, it returns the cached list.
 */
package com.dalnorex.pipeline.processor.logic.calculation.traffic

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.Json.PascalToCamelSerializer
import com.dalnorex.pipeline.processor.logic.calculation.traffic.TrafficSourceCalculator.{SearchEngineMetadata, SearchEngineTypes}
import org.json4s.{DefaultFormats, Formats}
import org.json4s.ext.EnumSerializer
import org.json4s.native.JsonMethods._

class JsonSearchEnginesProvider(configuration: Configuration) extends SearchEnginesProvider {
  /**
   * The enum serializer and the Pascal-to-camel mapping let the JSON's enum values and field names
   * bind onto SearchEngineMetadata during extract.
   */
  implicit val formats: Formats = DefaultFormats + new EnumSerializer(SearchEngineTypes) + PascalToCamelSerializer[SearchEngineMetadata]

  private var searchEnginesCache = List[SearchEngineMetadata]()
  private var searchEnginesJsonCache: String = ""

  override def getSearchEngines: List[SearchEngineMetadata] = {
    val searchEngineMetadataJson = configuration("Processor", "SearchEngineMetadataSet")
    if (searchEngineMetadataJson != searchEnginesJsonCache) {
      // If parsing or extraction throws, neither cache has been updated yet.
      val parsed = parse(searchEngineMetadataJson)
      searchEnginesCache = parsed.extract[List[SearchEngineMetadata]]
      searchEnginesJsonCache = searchEngineMetadataJson
    }
    searchEnginesCache
  }
}
