/*
 * Writes a fresh user's tracking state to Aerospike and reads it back, expecting the same state
 * wrapped in Some.
 */
package com.dalnorex.pipeline.common.dal.usertracking

import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import org.junit.Assert._
import org.junit.Test

class AerospikeUserTrackingRepositoryTest {
  @Test def setsAndGetsTheTrackingState(): Unit = {
    val (repository, userId) = (new AerospikeUserTrackingRepository(config, adapter), newId())
    await(repository.setUserTrackingState(userId, TrackingState.EventTriggeredRecording))
    assertEquals(Some(TrackingState.EventTriggeredRecording), await(repository.getUserTrackingState(userId)))
  }
}
