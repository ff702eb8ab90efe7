/*
 * Indexes a sequence of user events by type so callers can fetch every event assignable to a given
 * type without scanning. At construction each event's runtime type is expanded into its
 * interfaces, the type itself and its base types up to CTUserEvent. The event is then appended to
 * the list kept for each of those types. Lookups read the list for the requested type's runtime
 * class, while iteration and removal go through the UserEvents sequence.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.Collections.Generic.{List => CsList}
import System.Linq.Enumerable
import System.{Type => CsType}
import System.Collections.Generic.{Dictionary => CsDictionary}
import System.CsRef
import System.CsScala._

import scala.reflect._

object IndexedWREventList {
  /**
   * Collects the interfaces, the type itself and its base types up to (and including) upto
   */
  private def GetRelevantTypes(from: CsType, upto: CsType): Array[CsType] = {
    val retval : CsList[CsType] = new CsList[CsType]

    retval.AddRange(CsType.GetInterfaces(from))

    retval.Add(from)
    var baseType = from

    // Each base is added before it is compared, so upto ends up in the result; if upto is never
    // met, the walk continues to the root type.
    csbreak.breakable { while (baseType.BaseType != null){
      retval.Add(baseType.BaseType)

      if (baseType.BaseType.equals(upto))
        csbreak.break()
      baseType = baseType.BaseType
    }}
    return retval.ToArray()
  }
}

class IndexedWREventList(wrEvents: Traversable[CTUserEvent]) extends Traversable[CTUserEvent]{

  var mEventsIndex = new CsDictionary[CsType, CsList[CTUserEvent]]()

  private var mLastEvent: CTUserEvent = null

  var UserEvents: Traversable[CTUserEvent] = null
  UserEvents = wrEvents
  // IndexEvents reads UserEvents, so the assignment above must come first.
  IndexEvents()

  private def IndexEvents(): Unit = {

    var typeMappings = new CsDictionary[CsType, Array[CsType]]()

    for (userEvent <- UserEvents) {
      val eventType = GetType(userEvent)
      if (!typeMappings.ContainsKey(eventType))
        // Caches the expansion per concrete type; for D extending B extending CTUserEvent and
        // implementing I, the keys are I, D, B and CTUserEvent.
        typeMappings.Add(eventType, IndexedWREventList.GetRelevantTypes(eventType, new CsType(classOf[CTUserEvent])))

      val relevantTypes = typeMappings(eventType)

      for(relvantType <- relevantTypes) {

        if (!mEventsIndex.ContainsKey(relvantType))
          mEventsIndex.Add(relvantType, new CsList[CTUserEvent]())

        mEventsIndex(relvantType).Add(userEvent)
      }
      // Ends as the last event traversed, or stays null for an empty sequence.
      mLastEvent = userEvent
    }
  }



  def GetAllEvents[TEvent >: Null with CTUserEvent : ClassTag](): Traversable[TEvent] = {
    return GetAllEvents[TEvent](false)
  }

  /// <summary>
  /// Returns the first event of type TEvent, if any
  /// </summary>
  def GetFirstEvent[TEvent >: Null with CTUserEvent : ClassTag](): Option[TEvent] = {
    val events = GetAllEvents[TEvent](true)
    if (events.length > 0)
      Some(events(0))
    else
      None
  }

  def LastEvent: CTUserEvent = {
    return mLastEvent;
  }

  /**
   * Returns the events of type TEvent; only the first one when firstOnly is set and the index is missing
   */
  private def GetAllEvents[TEvent >: Null with CTUserEvent : ClassTag](firstOnly: Boolean): Array[TEvent] = {

    // Linear scan used when no index exists; firstOnly shortens only this path, since the indexed
    // path copies the whole list.
    if (mEventsIndex == null) {
      val retval = new CsList[TEvent]()
      for(userEvent <- UserEvents) {
        if (As[TEvent](userEvent) != null) {
          retval.Add(userEvent.asInstanceOf[TEvent])

          if (firstOnly)
            return retval.ToArray()
        }
      }
      return retval.ToArray()
    }

    val classOfTEvent = classTag[TEvent].runtimeClass.asInstanceOf[Class[TEvent]]

    if(!mEventsIndex.ContainsKey(new CsType(classOfTEvent)))
      return new Array[TEvent](0)

    val indexedEvents =  mEventsIndex(new CsType(classOfTEvent))
    // Order matches the traversal order of UserEvents during indexing.
    return indexedEvents.map(p =>  p.asInstanceOf[TEvent]).toArray[TEvent]
  }

  /// <summary>
  /// Removes the specified user event from the collection of user events
  /// </summary>
  def RemoveUserEvent[TEvent <% CTUserEvent : ClassTag](userEvent: TEvent) {
    val ctUserEventList: CsRef[CsList[CTUserEvent]] = new CsRef[CsList[CTUserEvent]](null)
    if (mEventsIndex.TryGetValue(new CsType(classTag[TEvent].runtimeClass), ctUserEventList))
      // Removes it only from the list keyed by TEvent's class; lists under the event's other types
      // keep it.
      ctUserEventList.Value.Remove(userEvent)
    UserEvents = Enumerable.ToList(Enumerable.Where(UserEvents, (i: CTUserEvent) => i != userEvent))
  }

  override def foreach[U](f: (CTUserEvent) => U): Unit = {
    UserEvents foreach f
  }
}
