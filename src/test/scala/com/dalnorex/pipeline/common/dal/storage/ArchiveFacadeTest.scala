/*
 * Archives one session's four documents through the storage facade, restores them, and checks the
 * container, key and entries that come back.
 */
package com.dalnorex.pipeline.common.dal.storage

import com.dalnorex.pipeline.common.identity.LongIdentityProvider
import com.dalnorex.pipeline.testkit.TestConfig
import org.junit.Assert._
import org.junit.Test

class ArchiveFacadeTest {

  @Test
  def archivedSessionIsRestoredFromS3AsItsFourEntries(): Unit = {
    val config = TestConfig.fromCsv()
    val facade = new ArchiveFacade(config("AmazonAccessKeyId"), config("AmazonSecretKey"), config("AmazonRegionEndPoint"), config("BucketName"), config("EncryptionPhrase"))
    // The id's upper bits carry its creation time: 2015-01-02, so the day container is recordings-150102.
    val sid = (86400000L << LongIdentityProvider.TimeShift) + 17
    // The facade is closed even when archive or restore throws.
    try {
      facade.archive(sid, recording = """{"SID":1}""", events = "<recording/>", dataStreams = "<streams/>", webPage = "<html><head></head></html>")
      val restored = facade.restore(sid)

      assertEquals("recordings-150102", restored.container)
      assertEquals(sid.toString, restored.key)
      // Entries come back in dsr, xml, json, html order, each named by the decimal id plus its
      // extension, regardless of the order archive took them in.
      assertEquals(Seq(s"$sid.dsr" -> "<streams/>", s"$sid.xml" -> "<recording/>", s"$sid.json" -> """{"SID":1}""", s"$sid.html" -> "<html><head></head></html>"),
        restored.content.toSeq.map(e => e.name -> e.content))
    } finally facade.close()
  }
}
