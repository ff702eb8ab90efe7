/*
 * Collects one session's events as they arrive through add, keeping every event in arrival order,
 * sorting each into predicate-based category lists and, for indexed types, into per-type buckets.
 * Interactive events add to engagedTime through the onAdd hook of their list. Initialization, load
 * and referrer events set session fields instead of being bucketed. contentSource reads the
 * earliest bucketed Fetch, LocationUpload or Location event and refreshes domains as a side
 * effect.
 */
package com.dalnorex.pipeline.processor.logic.calculation.messageparsing

import com.dalnorex.pipeline.processor.logic.calculation.{ContentSource, ContentSourceType}
import com.dalnorex.pipeline.wrmodel.events.SessionEventTypes.{EventType, LocationUpload}
import com.dalnorex.pipeline.wrmodel.events.{FetchSessionEvent, InitializationSessionEvent, LoadSessionEvent, LocationSessionEvent, LocationUploadSessionEvent, ReferrerSessionEvent, SessionEventBase, SessionEventTypes}

import scala.collection.mutable
import scala.collection.mutable.ListBuffer
import scala.reflect.ClassTag

class IndexedSessionEvents {

  /**
   * Keeps only events that pass predicate, and runs onAdd just for those, after they are appended.
   */
  class EventList(predicate: SessionEventBase => Boolean, onAdd: (SessionEventBase => Unit) = (e: SessionEventBase) => {}) {

    val events = ListBuffer.empty[SessionEventBase]

    def +=(event: SessionEventBase): Unit = {
      if (predicate(event)) {
        events += event
        onAdd(event)
      }
    }
  }

  val allEvents = mutable.ArrayBuffer.empty[SessionEventBase]
  /**
   * These are lazy because eventsByType is declared further down; a plain val here would read it
   * before construction had set it.
   */
  lazy val interactiveEvents = eventsByType("Interactive").events
  lazy val clickEvents = eventsByType("Click").events
  lazy val mouseEvents = eventsByType("Mouse").events
  lazy val keyEvents = eventsByType("Key").events
  lazy val scrollEvents = eventsByType("Scroll").events
  lazy val timeLineEvents = eventsByType("TimeLine").events
  val indexedSessionEvents = mutable.Map.empty[EventType, mutable.ArrayBuffer[SessionEventBase]]
  /**
   * Every added event is offered to all six lists, so one event can appear in several categories.
   */
  val eventsByType = Map[String, EventList](
    "Mouse" -> new EventList((event: SessionEventBase) => event.sessionEventType.isMouseEvent),
    "Click" -> new EventList(event => event.sessionEventType.isClick),
    "Key" -> new EventList(event => event.sessionEventType.isKeyEvent),
    "Scroll" -> new EventList(event => event.sessionEventType.isScrollingRelated),
    "TimeLine" -> new EventList(event => event.sessionEventType.isTimeLine),
    "Interactive" -> new EventList(event => event.sessionEventType.isInteractive, onAdd = updateInteractiveData)
  )

  final val THRESHOLD_ACTIVE_TIME_IN_MS = 20000

  // adds the gap since the previous interactive event, capped at the threshold
  def updateInteractiveData(event: SessionEventBase): Unit = {
    // Example: previous 1000, event 5000 adds 4000; previous 5000, event 40000 adds the 20000 cap;
    // an earlier-timestamped event adds 0. For the first interactive event the gap is measured
    // from 0.
    engagedTime += (event.eventTime - timeOfPreviousEvent).max(0).min(THRESHOLD_ACTIVE_TIME_IN_MS)
    // Updated even when the gap was clamped to 0, so the next gap is measured from this event's
    // time.
    timeOfPreviousEvent = event.eventTime
  }
  var timeOfPreviousEvent = 0L

  var engagedTime = 0L
  var maxSessionEventTime = 0L

  var initializationSessionEvent: Option[InitializationSessionEvent] = None
  var loadSessionEvent: Option[LoadSessionEvent] = None
  var platform: String = ""
  var clientUnixDateTime: Long = 0
  var referrerUrl: String = ""
  var isMobile : Boolean = false

  def lastSessionEvent: Option[SessionEventBase] = allEvents.lastOption

  var totalDataLength: Int = 0

  /**
   * Fetch takes precedence over LocationUpload, which takes precedence over Location; with none of
   * them the result is NoContentSource.
   */
  def contentSource: ContentSource = {
    val source =
    tryGetFirstSessionEvent[FetchSessionEvent](SessionEventTypes.Fetch).map(evt => ContentSource(ContentSourceType.URL, evt.location, evt.fetchFrom))
      .getOrElse(tryGetFirstSessionEvent[LocationUploadSessionEvent](LocationUpload).map(evt => ContentSource(ContentSourceType.Stream, evt.location))
      .getOrElse(tryGetFirstSessionEvent[LocationSessionEvent](SessionEventTypes.Location).map(evt => ContentSource(ContentSourceType.Location, evt.location))
        .getOrElse(ContentSource(ContentSourceType.NoContentSource))))

    // domains stays empty until this method runs, and is replaced on each call; empty and null
    // entries are dropped.
    domains = Seq(source.location, source.uri).filter {d => d != "" && d != null}
    source
  }

  var domains = Seq.empty[String]

  /**
   * Initialization, load and referrer events are matched before the generic indexed case, so they
   * never reach indexedSessionEvents.
   */
  private def handleIndexedEvents(sessionEvent: SessionEventBase):Any = {
    sessionEvent match {
      case initEvent: InitializationSessionEvent =>
        clientUnixDateTime = initEvent.initializationTime
        platform = initEvent.platform
        initializationSessionEvent = Some(initEvent)
        isMobile = initEvent.isMobile
      case loadEvent: LoadSessionEvent =>
        loadSessionEvent = Some(loadEvent)
      case referrerEvent: ReferrerSessionEvent =>
        referrerUrl = referrerEvent.referrer
      case _ if sessionEvent.sessionEventType.indexed =>
        // A bucket is created on the first event of its type; buckets keep arrival order.
        val lst = indexedSessionEvents.getOrElseUpdate(sessionEvent.sessionEventType, mutable.ArrayBuffer.empty[SessionEventBase])
        lst += sessionEvent
      case _ =>
    }
  }

  def add[T <: SessionEventBase](item: T): Unit = {
    eventsByType.values.foreach(list => list += item)
    allEvents += item

    // Tracks the largest eventTime seen, whatever order events arrive in.
    if (item.eventTime > maxSessionEventTime) maxSessionEventTime = item.eventTime
    if (item.sessionEventType.indexed) {
      handleIndexedEvents(item)
    }
  }

  def tryGetFirstSessionEvent[T <: SessionEventBase : ClassTag](sessionEventType: EventType): Option[T] = {
    // Returns the first event added for that type, or None if no bucket exists.
    indexedSessionEvents.get(sessionEventType).flatMap(_.headOption).map(e => e.asInstanceOf[T])
  }

  def getEventsByType[T <: SessionEventBase : ClassTag](sessionEventType: EventType): Traversable[T] = {
    // Gives an empty List for a type that has no bucket.
    indexedSessionEvents.getOrElse(sessionEventType, List.empty).map(e => e.asInstanceOf[T])
  }
}
