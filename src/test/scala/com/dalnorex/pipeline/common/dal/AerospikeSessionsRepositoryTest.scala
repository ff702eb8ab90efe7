/*
 * Takes Aerospike sessions through initialize, message writes, reads, listing by user and
 * deletion, then fetches the stored records directly through the adapter to see what deletion
 * left, and checks how a message's version is read.
 */
package com.dalnorex.pipeline.common.dal

import com.aerospike.client.Key
import com.dalnorex.pipeline.common.aerospike.AerospikeFixture._
import com.dalnorex.pipeline.common.aerospike.QueryPolicyFactory
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.{RecordingMessageFactory, SessionMetadata}
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._

class AerospikeSessionsRepositoryTest {
  private val repository = new AerospikeSessionsRepository(config, adapter)
  private def metadata(sid: Long, userId: Long) = SessionMetadata(sid, userId, 7, 3, "10.0.0.1", "Mozilla/5.0")
  /**
   * Seven ampersand-separated fields, with the session id first, the message id in fourth and
   * sixth place and the flags last.
   */
  private def query(sid: Long, messageId: Int, flags: Int = 0) = s"$sid&7&f&$messageId&0&$messageId&$flags"
  private def save(sid: Long, messageId: Int) = repository.createSessionData(sid, 7, messageId, query(sid, messageId), Array(messageId.toByte))
  private def saveLast(sid: Long, messageId: Int) =
    repository.createSessionDataLastMessage(sid, 7, messageId, query(sid, messageId, flags = 1), Array(messageId.toByte))
  private def read(key: Key) = await(adapter.get(QueryPolicyFactory(config), key))

  @Test def storesReadsAndDeletesSessions(): Unit = {
    val (userId, sid, oldSid) = (newId(), newId(), newId(ageMillis = 2.hours.toMillis))
    Seq(sid, oldSid).foreach(id => await(repository.initializeSession(metadata(id, userId))))
    (0 to 3).foreach(i => await(save(sid, i)))
    (0 to 1).foreach(i => await(save(oldSid, i)))
    // The first last-message write is expected to return false, and a second one for the same
    // session true.
    assertFalse(await(saveLast(sid, 4)))
    assertTrue(await(saveLast(sid, 5)))

    val details = await(repository.getSessionDetails(sid))
    assertEquals(metadata(sid, userId), details.metadata)
    // Only messages 0 to 4 come back, and message 4's body is the single byte its id was written
    // as.
    assertEquals((0 to 4).toList, details.messages.map(_.messageId).sorted)
    assertEquals(List(4.toByte), details.messages.find(_.messageId == 4).get.body.toList)
    assertEquals(List(sid), await(repository.getUserSessions(userId)))

    assertTrue(await(repository.deleteOpenSession(sid)))
    // After this deletion the records for messages 0, 2 and 4 must read as null.
    await(repository.deleteSession(sid, sessionMessagesCount = 5))
    (0 to 4 by 2).foreach(i => assertNull(read(repository.getSessionMessageKey(Namespace, sid, i))))
    // its two messages fill one record, which alone is touched
    await(repository.deleteSession(oldSid, sessionMessagesCount = 2, deletionDelay = 30.seconds))
    // A 30-second deletion delay leaves the record alive, with a time to live between 1 and 30
    // seconds.
    val ttl = read(repository.getSessionMessageKey(Namespace, oldSid, 0)).getTimeToLive
    assertTrue(s"ttl $ttl", ttl > 0 && ttl <= 30)
  }

  @Test def readsTheVersionOfAMessageToAddAsTheSessionReadsIt(): Unit = {
    // g is version 16, under which only a last message that is also a recording needs processing
    def add(flags: Int) = RecordingMessageFactory.createAddRecordingMessage(query(17, 3, flags).replace("&f&", "&g&"), Array.empty)
    assertFalse(add(flags = 1).processingRequired)
    // 257 is 256 plus the flag value 1 of the first call, so only this add carries the extra bit.
    val added = add(flags = 257)
    assertTrue(added.processingRequired)
    // Parsing the added message's query string again gives the same version, 16.
    assertEquals(16, RecordingMessageFactory(added.queryString, added.body).protocolVersion)
  }
}
