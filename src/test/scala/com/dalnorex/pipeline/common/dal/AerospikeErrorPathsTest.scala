/*
 * Checks the result codes behind two repository failures: reading a session never stored, and
 * initializing the same session twice.
 */
package com.dalnorex.pipeline.common.dal

import com.aerospike.client.{AerospikeException, ResultCode}
import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionMetadata
import org.junit.Assert._
import org.junit.Test

class AerospikeErrorPathsTest {
  private val repository = new AerospikeSessionsRepository(config, adapter)
  private def resultCode(t: Throwable) = t.asInstanceOf[AerospikeException].getResultCode

  @Test def sessionNotInAerospikeFailsWithKeyNotFound(): Unit =
    assertEquals(ResultCode.KEY_NOT_FOUND_ERROR, resultCode(failure(repository.getSessionDetails(newId()))))

  @Test def secondInitializeOfTheSameSessionFails(): Unit = {
    val session = SessionMetadata(newId(), newId(), 7, 3, "10.0.0.1", "Mozilla/5.0")
    await(repository.initializeSession(session))
    // Here the Aerospike exception arrives wrapped, so its result code is read from the cause.
    assertEquals(ResultCode.KEY_EXISTS_ERROR, resultCode(failure(repository.initializeSession(session)).getCause))
  }
}
