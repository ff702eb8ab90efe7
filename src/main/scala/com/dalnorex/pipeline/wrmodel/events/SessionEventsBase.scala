/*
 * Defines the abstract hierarchy of recorded session events, all rooted in SessionEventBase, which
 * alone stores the event time, the active event time and the event type as public fields. Each
 * subclass takes those three values as plain constructor parameters and forwards them up the
 * chain, adding only its own fields such as element ids, key data, scroll distance or stream and
 * message ids. Intermediate bases group shared kinds: checksummed, censorable, DOM element, mouse
 * and stream events. The mouse base is the only class that validates input, rejecting a non-mouse
 * event type at construction.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Root of every session event; the two timestamps and the event type are public fields here, and
 * subclasses forward their own constructor arguments into them.
 */
abstract class SessionEventBase(
  val eventTime: Long,
  val activeEventTime: Long,
  val sessionEventType: SessionEventTypes.EventType)

/**
 * Session event which carries a checksum
 */
abstract class ChecksumSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val checksum: Long) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType)

/**
 * Session event that can be marked as censored
 * (when sensitive data is involved)
 */
abstract class CensorableSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val isCensored: Boolean) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType)

/**
 * Clicked-element events add nothing beyond the element id; the override val keeps domElementId
 * public here while the same value is also passed to the parent.
 */
abstract class DOMElementClickedSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  eventType: SessionEventTypes.EventType,
  override val domElementId: Int) extends DOMElementSessionEventBase(
  eventTime, activeEventTime, eventType, domElementId)

/**
 * Position events carry an element's grid placement, path and child metadata alongside its id,
 * forwarding only the common fields and id to the DOM element base.
 */
abstract class DOMElementPositionSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  override val domElementId: Int,

  /**
   * This DOM Element describes:
   * 1) The state of the DOMElement
   * before any child DOMElement was added.
   * 2) The relationship between the positions of the child DOMElement
   * to this DOMElement
   */
  val childDOMElementMetadataCollection: Traversable[DOMElementMetadata],
  val gridPoint: Point,
  val gridSize: Size,
  val domElementPath: DOMElementPath,
  /**
   * True if this is the first time the size of this DOMElement is specified
   * False otherwise
   */
  val isFirstGridDeclaration: Boolean,
  /**
   * True if this is the first time the path of this DOMElement is specified
   * False otherwise
   */
  val isFirstPathDeclaration: Boolean) extends DOMElementSessionEventBase(
  eventTime,
  activeEventTime,
  sessionEventType,
  domElementId)

/**
 * Shared base for events tied to one DOM element, identified by an integer id that the clicked and
 * position subclasses re-expose through override val.
 */
abstract class DOMElementSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val domElementId: Int) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType) 

/**
 * Key events store the event type twice: once as eventType here and once as sessionEventType in
 * the root, both from the same argument. Modifier states are a Set, so a repeated modifier
 * collapses to one entry; censoring is held by the parent.
 */
abstract class KeySessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  val eventType: SessionEventTypes.EventType,
  val keyEventType: KeyEventTypes.KeyEventType,
  val keyModifierState: Set[KeyModifiersStateTypes.KeyModifierState],
  val keyCode: Int,
  isCensored: Boolean) extends CensorableSessionEventBase(
  eventTime,
  activeEventTime,
  eventType,
  isCensored)

abstract class LocationSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  val location: String,
  eventType: SessionEventTypes.EventType) extends SessionEventBase(
  eventTime, activeEventTime, eventType)

/**
 * Base for all mouse events; its constructor body runs after the root has stored the event type,
 * so the check below reads the passed value.
 */
abstract class MouseSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  eventType: SessionEventTypes.EventType) extends SessionEventBase(
  eventTime, activeEventTime, eventType) {

  // Fails construction with IllegalArgumentException when the type is not a mouse type, so no
  // mouse subclass, including the extended one, can hold another kind of type.
  require(sessionEventType.isMouseEvent, "Event Type is not \"Mouse\" related")
}

/**
 * Adds pointer position and mouse action, button and key state to the mouse base, inheriting its
 * type check.
 */
abstract class MouseExtendedSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  eventType: SessionEventTypes.EventType,
  val gridPoint: Point,
  val mouseEventType: MouseEventTypes.MouseEventType,
  val mouseButtonStateType: MouseButtonStateTypes.MouseButtonStateTypes,
  val mouseKeyStateType: MouseKeyStateTypes.MouseKeyStateTypes) extends MouseSessionEventBase(
  eventTime, activeEventTime, eventType)

abstract class ScrollSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  eventType: SessionEventTypes.EventType,
  val scrollDirectionType: ScrollDirectionTypes.ScrollDirectionType,
  val scrollingDistance: Int) extends SessionEventBase(
  eventTime, activeEventTime, eventType)

/**
 * Message events in a stream: streamId is forwarded to the stream base, which stores it, while
 * messageId is stored here.
 */
abstract class StreamMessageSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  eventType: SessionEventTypes.EventType,
  streamId: Int,
  val messageId: Int) extends StreamSessionEventBase(
  eventTime, activeEventTime, eventType, streamId)

/**
 * Base for stream events, keeping the stream id as a public field.
 */
abstract class StreamSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val streamId: Int) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType)

/**
 * Events carrying a time span in addition to the root timestamps.
 */
abstract class TimeSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val time: System.TimeSpan) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType)

/**
 * Events linked to one XML HTTP request by its integer id.
 */
abstract class XmlHttpRequestSessionEventBase(
  eventTime: Long,
  activeEventTime: Long,
  sessionEventType: SessionEventTypes.EventType,
  val xmlHttpRequestId: Int) extends SessionEventBase(
  eventTime, activeEventTime, sessionEventType)
