/*
 * Declares an asynchronous store that maps a numeric user id to its TrackingState; reads return an
 * Option.
 */
package com.dalnorex.pipeline.common.dal.usertracking

import com.dalnorex.pipeline.common.dal.usertracking.TrackingState.TrackingState

import scala.concurrent.Future

/**
 * Stores the tracking state of each user.
 */
trait UserTrackingRepository {
  def setUserTrackingState(userId: Long, trackingState: TrackingState): Future[Unit]

  def getUserTrackingState(userId: Long): Future[Option[TrackingState]]
}
