/*
 * Holds what is recorded when a session starts: screen, window and client sizes, locale, time
 * zone, device flags, identifiers and recording version.
 */
package com.dalnorex.pipeline.wrmodel.events
/**
 * The base class always gets the Initialization type tag, so callers cannot set it, and
 * BrowserDimensionEvent is mixed in.
 */
case class InitializationSessionEvent(override val eventTime: Long, override val activeEventTime: Long, navigator: String, platform: String, screenSize: Size, browserWindow: GridBrowserLocation, browser: Size, client: Size, screenDepth: Int, initializationTime: Long, clientTimeZone: Double, isMobile: Boolean, eventMask: Long, cookieFlag: String, language: String, uId1: Long, uId2: Long, recordingVersionMajor: Int, recordingVersionMinor: Int, historyLength: Int, isClassifiedInThisSession: Boolean, orientedLayout: OrientedLayout, devicePixelRatio: Double, pageViewCounters: PageViewCounters) extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Initialization) with BrowserDimensionEvent
