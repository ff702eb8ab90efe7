/*
 * Packs an array of named text entries into one in-memory zip archive and unpacks it again, as the
 * two directions of a storage transformation. transform and revert hand off to zip and unzip,
 * which also add or strip a ".zip" suffix on the package key, so a round trip gives back the
 * original key and entries.
 */
package com.dalnorex.pipeline.common.dal.storage

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.util.zip.{ZipEntry, ZipInputStream, ZipOutputStream}

import com.dalnorex.pipeline.common.utils.Using

import scala.io.Source

/**
 * This specific class assumes when pushing multiple files into the storage the intent is to have the files archived.
 * It is currently compressing the files into a single unit using Zip compression to achieve the end goal
 */
class ZipStorageTransformation extends StorageTransformation[Array[ArchiveEntry], Array[Byte]] {
  override def transform(archivePackage: ArchivePackage[Array[ArchiveEntry]]): ArchivePackage[Array[Byte]] =
    zip(archivePackage)

  override def revert(archivePackage: ArchivePackage[Array[Byte]]): ArchivePackage[Array[ArchiveEntry]] =
    unzip(archivePackage)

  def zip(archivePackage: ArchivePackage[Array[ArchiveEntry]]): ArchivePackage[Array[Byte]] = {
    val memStream: ByteArrayOutputStream = new ByteArrayOutputStream()

    // The archive bytes are taken only after the using block closes the zip stream, because
    // closing writes the archive's trailing directory; reading them earlier would give an
    // incomplete zip.
    Using.using(new ZipOutputStream(memStream))(zipStream => {
      archivePackage.content.foreach((entry) => {
        addZipEntry(zipStream, entry.name, entry.content)
      })
    })

    val fileName = s"${archivePackage.key}.zip"
    ArchivePackage[Array[Byte]](archivePackage.container, fileName, memStream.toByteArray)
  }

  def addZipEntry(zipStream: ZipOutputStream, fileName: String, content: String): Unit = {
    zipStream.putNextEntry(new ZipEntry(fileName))
    zipStream.write(content.getBytes)
  }

  def unzip(archivePackage: ArchivePackage[Array[Byte]]): ArchivePackage[Array[ArchiveEntry]] = {
    val input = new ByteArrayInputStream(archivePackage.content)
    Using.using(new ZipInputStream(input))(zipStream => {
      // Each read from the zip stream ends at the end of the current entry, so mkString gets one
      // entry's text; toArray forces the lazy stream inside the block, before the input is closed.
      val entries = Stream.continually(zipStream.getNextEntry)
        .takeWhile(_ != null)
        .map(entry => ArchiveEntry(entry.getName, Source.fromInputStream(zipStream).mkString))

      val key = archivePackage.key.stripSuffix(".zip")
      ArchivePackage[Array[ArchiveEntry]](archivePackage.container, key, entries.toArray)
    })
  }
}
