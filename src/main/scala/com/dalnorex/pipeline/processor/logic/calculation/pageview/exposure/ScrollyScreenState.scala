/*
 * Tracks the client size and scroll offsets of a browser window over a document and converts them
 * into a binned viewport rectangle. It starts from the initial window size, with a scroll extent
 * at least as large as both the document and the window.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure

import java.awt.Rectangle
import com.dalnorex.pipeline.processor.logic.dataobjects.DocumentDimensions

class ScrollyScreenState(dimensions: DocumentDimensions){
  var clientHeight = dimensions.browserWindow.initialSize.height
  var clientWidth = dimensions.browserWindow.initialSize.width
  var horizontalScroll = 0;
  var verticalScroll = 0;
  var scrollHeight = math.max(dimensions.document.height, dimensions.browserWindow.initialSize.height)
  var scrollWidth = math.max(dimensions.document.width, dimensions.browserWindow.initialSize.width)

  validateScroll();

  def validateScroll()
  {
    // Grows the extent so the view never runs past it, then clamps negative offsets to zero.
    scrollHeight = math.max(scrollHeight, verticalScroll + clientHeight);
    scrollWidth = math.max(scrollWidth, horizontalScroll + clientWidth);
    verticalScroll = math.max(verticalScroll, 0);
    horizontalScroll = math.max(horizontalScroll, 0);
  }

  def calcViewPort(scaledFactor : Int): Rectangle = {
    val startRow = verticalScroll
    val endRow = verticalScroll + clientHeight;
    val startColumn = horizontalScroll;
    val endColumn = horizontalScroll + clientWidth;
    // With a scroll of 800, a client height of 600 and a factor of 4, the result has y 200 and
    // height 150.
    return new Rectangle(startColumn/scaledFactor, startRow/scaledFactor, (endColumn - startColumn)/scaledFactor, (endRow - startRow)/scaledFactor);
  }

  def setClientHeight(newClientHeight: Int) {
    clientHeight = newClientHeight;
    // With an extent of 2000, a scroll of 1500 and a new client height of 800, the view overshoots
    // by 300, so the scroll becomes 1200; a client taller than the extent resets the scroll to 0
    // and stretches the extent to match.
    if (verticalScroll + clientHeight > scrollHeight) {
      if ((scrollHeight - clientHeight) >= 0) verticalScroll = (scrollHeight - clientHeight)
      else {
        verticalScroll = 0;
        scrollHeight = clientHeight;
      }
    }
  }

  def setClientWidth(newClientWidth: Int) {
    clientWidth = newClientWidth
    // Same clamping as the height setter, applied to the horizontal axis.
    if ((horizontalScroll + clientWidth) > scrollWidth) {
      if ((scrollWidth - clientWidth) >= 0) horizontalScroll = (scrollWidth - clientWidth)
      else {
        horizontalScroll = 0;
        scrollWidth = clientWidth;
      }
    }
  }

  def setScrollX(newHorizontalScroll: Int) {
    horizontalScroll = newHorizontalScroll
    validateScroll()
  }

  def setVerticalScroll(newVerticalScroll: Int) {
    verticalScroll = newVerticalScroll
    validateScroll()
  }

}
