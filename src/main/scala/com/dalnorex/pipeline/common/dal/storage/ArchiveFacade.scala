/*
 * Chains a day-partitioning archiver, zip, encryption and S3 into one pipeline for session
 * recordings. archive packs a session's four text parts, then zips, encrypts and uploads them.
 * restore derives the container and key from the session id alone and runs the steps in reverse
 * order: download, decrypt, unzip. close shuts down only the S3 client.
 */
package com.dalnorex.pipeline.common.dal.storage

class ArchiveFacade(s3AccessKey: String, s3SecretKey: String, s3Region: String, recordingBucketName: String, encryptionPhrase: String) extends java.io.Closeable {
  import scala.language.implicitConversions

  val partitionByDayArchiver: PartitionByDayArchiver = new PartitionByDayArchiver(recordingBucketName)
  val zip: ZipStorageTransformation = new ZipStorageTransformation()
  val encrypt: EncryptionStorageTransformation = new EncryptionStorageTransformation(encryptionPhrase)
  val s3: AmazonS3StorageProvider = AmazonS3StorageProvider(s3AccessKey, s3SecretKey, s3Region)

  def archive(sessionId: Long, recording: String, events: String, dataStreams: String, webPage: String): Unit = {
    val pkg = partitionByDayArchiver.archive(sessionId, recording, events, dataStreams, webPage)
    pkg ~> zip ~> encrypt ~> s3
  }

  def restore(sessionId: Long): ArchivePackage[Array[ArchiveEntry]] = {
    val toRestore = partitionByDayArchiver.sessionId2ArchivePackage(sessionId)
    toRestore !~> s3 !~> encrypt !~> zip
  }

  override def close(): Unit = {
    s3.close()
  }
}
