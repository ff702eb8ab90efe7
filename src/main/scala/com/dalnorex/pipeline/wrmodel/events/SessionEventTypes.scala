/*
 * Defines a closed set of session event kinds as singleton objects, each carrying a fixed set of
 * boolean classification flags. Every flag defaults to false, so each object lists only the flags
 * it turns on. Callers can classify an event by reading these flags instead of matching on each
 * kind. Because the base class is sealed, every kind is declared here, and the compiler can check
 * pattern matches over the type for exhaustiveness.
 */
package com.dalnorex.pipeline.wrmodel.events

object SessionEventTypes {

  /**
   * The flags are independent of one another and fixed per object, since they are constructor
   * vals. For example, Resize turns on indexed, timeline, scrolling and interactive, while
   * Checksum turns on none.
   */
  sealed abstract class EventType( val indexed: Boolean = false
                                 , val isMouseEvent: Boolean = false
                                 , val  isKeyEvent: Boolean = false
                                 , val  isScrollingRelated: Boolean = false
                                 , val  isTimeLine: Boolean = false
                                 , val  isInteractive: Boolean = false
                                 , val isClick: Boolean = false )

  case object Blur extends EventType(isInteractive=true)
  case object BodyChecksum extends EventType(indexed=true)
  case object Caret extends EventType(isTimeLine=true)
  case object CharKey extends EventType(isTimeLine=true)
  /**
   * Checksum, DOMElementPathChanged, Location, Ping and StreamData set no flag, so every predicate
   * reads false for them.
   */
  case object Checksum extends EventType
  case object Click extends EventType(indexed=true)
  case object ClicksBelowFold extends EventType(indexed=true)
  case object ControlChanged extends EventType(isTimeLine=true)
  case object DataStreamExecution extends EventType(isTimeLine=true)
  case object DataStreamJsonExecution extends EventType(isTimeLine=true)
  /**
   * DOMElementClicked and TouchStart are the only kinds with isClick set, so a click test also
   * matches touch starts but not mouse or right-click events.
   */
  case object DOMElementClicked extends EventType(isTimeLine=true, isInteractive=true, isClick=true)
  case object DOMElementPathChanged extends EventType
  case object DOMElementPosition extends EventType(indexed=true)
  case object DOMElementPositionChanged extends EventType(isTimeLine=true)
  case object DOMElementRightClicked extends EventType(isTimeLine=true)
  case object DOMFocus extends EventType(isTimeLine=true, isInteractive=true)
  case object DOMLinkElement extends EventType(isTimeLine=true)
  case object DOMLoad extends EventType(indexed=true, isTimeLine=true)
  case object DOMReset extends EventType(isTimeLine=true)
  case object Error extends EventType(indexed=true, isTimeLine=true)
  case object Execution extends EventType(indexed=true, isTimeLine=true)
  case object Fetch extends EventType(indexed=true)
  case object Field extends EventType(isTimeLine=true)
  case object HtmlChecksum extends EventType(indexed=true, isTimeLine=true)
  case object Initialization extends EventType(indexed=true, isTimeLine=true)
  case object JsonMessage extends EventType(indexed=true, isTimeLine=true)
  /**
   * KeyDown and KeyUp are the only kinds with isKeyEvent set, and neither is on the timeline.
   */
  case object KeyDown extends EventType(isInteractive=true, isKeyEvent=true)
  case object KeyUp extends EventType(isInteractive=true, isKeyEvent=true)
  case object Load extends EventType(indexed=true, isTimeLine=true)
  case object Location extends EventType
  case object LocationUpload extends EventType(indexed=true)
  /**
   * Five kinds set isMouseEvent. MouseOut and MouseOver are mouse events but not interactive, so
   * filtering on isInteractive drops them.
   */
  case object MouseDown extends EventType(isMouseEvent=true, isInteractive=true)
  case object MouseMove extends EventType(isMouseEvent=true, isInteractive=true )
  case object MouseOut extends EventType(isMouseEvent=true)
  case object MouseOver extends EventType(isMouseEvent=true)
  case object MouseUp extends EventType(isMouseEvent=true, isInteractive=true)
  case object Note extends EventType(isTimeLine=true)
  case object OrientationChange extends EventType(isTimeLine=true)
  case object Ping extends EventType
  case object Referrer extends EventType(indexed=true)
  /**
   * Resize counts as scrolling-related as well as timeline and indexed. ScrollVertical differs
   * from ScrollHorizontal only in not being indexed.
   */
  case object Resize extends EventType(indexed=true, isTimeLine=true, isScrollingRelated=true, isInteractive=true)
  case object ScrollHorizontal extends EventType(indexed=true, isScrollingRelated=true, isInteractive=true)
  case object ScrollVertical extends EventType(isScrollingRelated=true, isInteractive=true)
  case object Start extends EventType(indexed=true, isTimeLine=true)
  case object Stop extends EventType(indexed=true, isTimeLine=true)
  case object StreamData extends EventType
  case object StreamDeclaration extends EventType(indexed=true, isTimeLine=true)
  case object StreamMessageEnd extends EventType(isTimeLine=true)
  case object StreamMessageStart extends EventType(isTimeLine=true)
  /**
   * Every Submit kind is timeline and interactive. Only Submit, SubmitFailure and SubmitSuccess
   * are indexed.
   */
  case object Submit extends EventType(indexed=true, isTimeLine=true, isInteractive=true )
  case object SubmitAbort extends EventType(isTimeLine=true, isInteractive=true)
  case object SubmitEnd extends EventType(isTimeLine=true, isInteractive=true)
  case object SubmitFailure extends EventType(indexed = true, isTimeLine=true, isInteractive=true)
  case object SubmitSent extends EventType(isTimeLine=true, isInteractive=true)
  case object SubmitStart extends EventType(isTimeLine=true, isInteractive=true)
  case object SubmitSuccess extends EventType(indexed=true, isTimeLine=true, isInteractive=true)
  case object Tag extends EventType(indexed=true, isTimeLine=true)
  case object Terminate extends EventType(indexed=true, isTimeLine=true)
  case object TouchStart extends EventType(isTimeLine=true, isInteractive=true, isClick=true)
  case object Unload extends EventType(indexed=true, isTimeLine=true)
  case object Upload extends EventType(isTimeLine=true)
  case object UploadStream extends EventType(indexed=true, isTimeLine=true)
  /**
   * The three XmlHttpRequest kinds set only isTimeLine, so they are neither indexed nor
   * interactive.
   */
  case object XmlHttpRequestDone extends EventType(isTimeLine=true)
  case object XmlHttpRequestOpen extends EventType(isTimeLine=true)
  case object XmlHttpRequestState extends EventType(isTimeLine=true)
}
