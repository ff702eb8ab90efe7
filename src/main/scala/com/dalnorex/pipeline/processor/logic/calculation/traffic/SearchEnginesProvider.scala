/*
 * Hides where search-engine metadata comes from behind one parameterless call that returns the
 * list.
 */
package com.dalnorex.pipeline.processor.logic.calculation.traffic

import com.dalnorex.pipeline.processor.logic.calculation.traffic.TrafficSourceCalculator.SearchEngineMetadata

trait SearchEnginesProvider {
  def getSearchEngines: List[SearchEngineMetadata]
}
