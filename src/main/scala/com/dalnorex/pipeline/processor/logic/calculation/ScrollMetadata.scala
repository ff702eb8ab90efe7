/*
 * Holds one session's scroll results: percentage seen, page pixel size and per-direction scroll
 * counts.
 */
package com.dalnorex.pipeline.processor.logic.calculation

case class ScrollMetadata(
    maxScrollPercentage: Int,
    scrollHeightSizeInPixels: Int,
    scrollWidthSizeInPixels: Int,
    scrollHorizontalCount: Int,
    scrollVerticalCount: Int
)
