package com.dalnorex.pipeline.wrmodel.userevents

/**
  * Holds extra Fetch information.
  */
class XHRFetchData {
  /**
   * This must be set before XHRDoneUserEvent converts, because it reads AbsoluteUri from it.
   */
  var FetchURL: System.Uri = _
  var ApplyRewriteRulesInFetcher: Boolean = false
}
