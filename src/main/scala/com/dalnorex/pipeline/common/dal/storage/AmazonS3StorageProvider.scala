/*
 * Stores and fetches byte-array archive packages as Amazon S3 objects, one object per container
 * and key. archive and restore go through upload and download. bucketCache keeps upload from
 * checking or creating the bucket on every call: computeIfAbsent runs the check only when the
 * container is not yet cached. download and delete also update the cache. The companion builds an
 * instance from an access key, secret key and region name, given directly or read from a
 * Configuration.
 */
package com.dalnorex.pipeline.common.dal.storage

import java.io.ByteArrayInputStream
import java.util

import com.amazonaws.{ AmazonClientException, AmazonServiceException }
import com.amazonaws.auth.{ AWSCredentials, BasicAWSCredentials }
import com.amazonaws.regions.{ Region, RegionUtils }
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.{ CreateBucketRequest, ObjectMetadata }
import com.amazonaws.util.IOUtils

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.LazyLogger

class AmazonS3StorageProvider(credentials: AWSCredentials, region: Region) extends StorageProvider[Array[Byte]] with LazyLogger {
  import scala.compat.java8.FunctionConverters._

  /**
   * Used as a concurrent set of names whose bucket is known to exist; the Unit values carry
   * nothing.
   */
  val bucketCache = new util.concurrent.ConcurrentHashMap[String, Unit]()

  val s3Client = {
      // Explicit credentials are used only when both key id and secret are non-empty; otherwise
      // the no-argument client uses the SDK's default credential lookup.
      val client = if (!credentials.getAWSAccessKeyId.isEmpty && !credentials.getAWSSecretKey.isEmpty)
        new AmazonS3Client(credentials) else new AmazonS3Client()

        client.setRegion(region)
        client
    }

  override def archive(archivePackage: ArchivePackage[Array[Byte]]): Unit = {
    upload(archivePackage.container, archivePackage.key, archivePackage.content)
  }

  override def restore(containerName: String, key: String): ArchivePackage[Array[Byte]] = {
    val content = download(containerName, key)
    ArchivePackage(containerName, key, content)
  }

  override def delete(containerName: String, key: String): Unit = {
    s3Client.deleteObject(containerName, key)
    // Runs only after deleteObject returns; if the delete throws, the cache entry stays.
    bucketCache.remove(getBucketName(containerName))
  }

  override def close(): Unit = {
    s3Client.shutdown()
  }

  def upload(containerName: String, entryName: String, content: Array[Byte]): Unit = {
    try {
      // If the check or creation throws, computeIfAbsent caches nothing, and the catch below logs
      // and rethrows, so the next upload tries again.
      bucketCache.computeIfAbsent(containerName, createBucketIfNeededJava)

      val metadata = new ObjectMetadata()
      // A known length lets the client stream the bytes without buffering them to measure their
      // size.
      metadata.setContentLength(content.length)
      s3Client.putObject(containerName, entryName, new ByteArrayInputStream(content), metadata)
    } catch {
      case e: AmazonClientException  =>
        error("Failed to upload content to S3", e.getMessage, entryName, e)
        throw e
      case e: AmazonServiceException =>
        error("Failed to upload content to S3", e.getErrorMessage, entryName, e)
        throw e
    }
  }

  def download(containerName: String, entryName: String): Array[Byte] = {
    val s3Object = s3Client.getObject(containerName, entryName)

    val content = IOUtils.toByteArray(s3Object.getObjectContent)
    // Reached only when both the fetch and the full read succeeded, which proves the bucket
    // exists.
    bucketCache.put(getBucketName(containerName), Unit)

    content
  }

  @inline
  private def getBucketName(containerName: String): String = {
    // Keeps the text before the first slash, so "media/day1" gives "media"; a name without a slash
    // is returned whole.
    containerName.indexOf('/') match {
      case -1      => containerName
      case indexOf => containerName.substring(0, indexOf)
    }
  }

  // creates the container's bucket when it does not exist yet; computeIfAbsent then caches the
  // container name
  private val createBucketIfNeededJava: java.util.function.Function[String, Unit] = asJavaFunction((containerName: String) => {
    val bucketName = getBucketName(containerName)
    if (!s3Client.doesBucketExist(bucketName))
      s3Client.createBucket(new CreateBucketRequest(bucketName))
  })
}

object AmazonS3StorageProvider {
  def apply(accessKey: String, secretKey: String, regionName: String): AmazonS3StorageProvider = {
    new AmazonS3StorageProvider(new BasicAWSCredentials(accessKey, secretKey), RegionUtils.getRegion(regionName))
  }
  def apply(configuration: Configuration): AmazonS3StorageProvider = {
    AmazonS3StorageProvider(configuration("AmazonAccessKeyId"), configuration("AmazonSecretKey"), configuration("AmazonRegionEndPoint"))
  }
}
