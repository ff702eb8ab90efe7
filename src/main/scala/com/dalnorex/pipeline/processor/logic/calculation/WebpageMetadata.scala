package com.dalnorex.pipeline.processor.logic.calculation

/**
  * Parsed and modified HTML and its metadata
  */
case class WebpageMetadata (htmlContent: String, charset: String, hash: String, hashByteArray: Array[Byte], formCount: Int)
