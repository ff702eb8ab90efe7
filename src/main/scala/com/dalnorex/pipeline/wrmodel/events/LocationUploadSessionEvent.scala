/*
 * Carries time, active time and location to the location base, typed LocationUpload.
 */
package com.dalnorex.pipeline.wrmodel.events

case class LocationUploadSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val location: String)
  extends LocationSessionEventBase(eventTime, activeEventTime, location, SessionEventTypes.LocationUpload)
