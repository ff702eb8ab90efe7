package com.dalnorex.pipeline.common.dal.storage

import java.io.Closeable

/**
  * this trait is for all implementations of storage providers (S3, Azure Blob Storage, DocumentDB, HDFS, etc...)
  *
  * @tparam T [[java.lang.Class Class]]
  */
trait StorageProvider[T] extends Closeable {
  /**
   * Stores the content under the package's container and key. The package form "package ~>
   * provider" ends here.
   */
  def archive(archivePackage: ArchivePackage[T]): Unit

  /**
   * The returned package carries the same container and key that were asked for, with the stored
   * content.
   */
  def restore(container: String, key: String): ArchivePackage[T]

  /**
   * Removes the entry stored under this container and key.
   */
  def delete(containerName: String, key: String): Unit

  /**
    * An alias for the 'restore' method
    *
    * @param archivePackage The [[ArchivePackage]] that should be used as the 'address' for the restore
    * @tparam S [[java.lang.Class Class]] of content in the ('address') [[ArchivePackage]].
    * @return
    */
  def !~>[S](archivePackage: ArchivePackage[S]): ArchivePackage[T] = restore(archivePackage.container, archivePackage.key)
}

/**
  * This trait is for all implementations of storage transformations (e.g compression, encryption)
  *
  * @tparam S [[java.lang.Class Class]] of source [[ArchivePackage]] content.
  * @tparam T [[java.lang.Class Class]] of the target [[ArchivePackage]] content.
  */
trait StorageTransformation[S, T] {
  /**
   * Both the package's ~> and this trait's own ~> end here.
   */
  def transform(archivePackage: ArchivePackage[S]): ArchivePackage[T]

  /**
   * Restore chains call revert after reading from storage, in reverse order of the transforms, so
   * revert must give back the content that transform was given.
   */
  def revert(archivePackage: ArchivePackage[T]): ArchivePackage[S]

  /**
    * An alias for the 'transform' method
    *
    * @param archivePackage The [[ArchivePackage]] with the data that needs to be run through the transform.
    * @return
    */
  def ~>(archivePackage: ArchivePackage[S]): ArchivePackage[T] = transform(archivePackage)
}

/**
  * represents the a zip file entry
  *
  * @param name Name of the zip file entry
  * @param content Content of the zip file entry
  */
case class ArchiveEntry(name: String, content: String)

/**
  * a wrapper for the archive message data and meta data
  *
  * @param container the top level container to be used (e.g. S3 bucket, blob storage container name, top level folder, etc..)
  * @param key the storage unique key for this archive package
  * @param content the content of the package. can be Zip, Avro, Array[Byte], etc...
  * @tparam T the [[java.lang.Class Class]] of the content
  */
case class ArchivePackage[T](container: String, key: String, content: T) {
  import scala.language.implicitConversions

  /**
    * An alias for the 'transform' method of the [[StorageTransformation]].
    *
    * e.g.
    * {{{
    * val transformedPackage = (archivePackage ~> zip).asInstanceOf[ArchivePackage[Array[Byte]]]
    * }}}
    * @param transformation The [[StorageTransformation]] that should be executed
    * @tparam S [[java.lang.Class Class]] of the package content after the ransformation.
    * @return
    */
  def ~>[S](transformation: StorageTransformation[T, S]): ArchivePackage[S] = transformation.transform(this)

  /**
    * An alias for the 'revert' method of the [[StorageTransformation]].
    *
    * e.g.
    * {{{
    * val transformedPackage = (archivePackage !~> zip).asInstanceOf[ArchivePackage[Array[Byte]]]
    * }}}
    * @param transformation The [[StorageTransformation]] that should be executed
    * @tparam S [[java.lang.Class Class]] of the package content after the reverse ransformation.
    * @return
    */
  def !~>[S](transformation: StorageTransformation[S, T]): ArchivePackage[S] = transformation.revert(this)

  /**
    * An alias for the 'archive' method of the [[StorageProvider]].
    *
    * e.g.:
    * {{{
    * archivePackage ~> s3
    * }}}
    * @param storage The [[StorageProvider]] that should be used to store the package
    * @return
    */
  def ~>(storage: StorageProvider[T]): Unit = storage.archive(this)

  /**
    * An alias for the 'restore' method of the [[StorageProvider]].
    *
    * e.g.
    * {{{
    * val archivePackage:ArchivePackage[Array[Byte]] = toRestore !~> s3
    * }}}
    *
    * @param storage The [[StorageProvider]] to restore with.
    * @tparam S [[java.lang.Class Class]] of the content of the [[ArchivePackage]] to be restored
    * @return
    */
  def !~>[S](storage: StorageProvider[S]): ArchivePackage[S] = storage !~> this
}
