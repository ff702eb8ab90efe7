/*
 * Records a session load carrying browser, client and document sizes plus layout, with its session
 * type fixed to Load.
 */
package com.dalnorex.pipeline.wrmodel.events

case class LoadSessionEvent(  override val eventTime: Long, override val activeEventTime: Long,
                              browser: Size, client: Size, document: Size,
                              orientedLayout: OrientedLayout)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Load)
    with BrowserDimensionEvent
