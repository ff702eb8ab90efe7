/*
 * Converts session calculation results to and from an encrypted zip file. Saving names one entry
 * per result after the file's base name, zips, encrypts and writes the bytes. Extraction reads the
 * bytes, undoes those steps in reverse and picks each result out by its name ending.
 */
package com.dalnorex.pipeline.processor.logic.flow.shadowprocessing

import java.io.File

import com.dalnorex.pipeline.common.dal.storage.{ArchiveEntry, ArchivePackage, EncryptionStorageTransformation, ZipStorageTransformation}
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation
import com.dalnorex.pipeline.processor.logic.calculation.ProcessorCalculation.CalculationResults

object PackageExtraction  {

  private val zip = new ZipStorageTransformation
  private val encryptionPhrase = "NoEncryptionPhraseHere!"
  private val encrypt = new EncryptionStorageTransformation(encryptionPhrase)

  implicit class EntriesExt(val entries: ArchivePackage[Array[ArchiveEntry]]) extends AnyVal {
    def find(extension:String) = {
      // Returns the content of the first entry whose name ends with the given text; with no match,
      // .get throws NoSuchElementException. The text has no dot, so "abc.json" matches "json".
      entries.content.find(_.name.endsWith(extension)).get.content
    }
  }

  /**
    * Decrypt and unzip a session package into its calculation results
    */
  def extractPackage(pkg:ArchivePackage[Array[Byte]]):ProcessorCalculation.CalculationResults = {
    // Decrypts first, then unzips, reversing the save order of zip then encrypt.
    val entries = (pkg !~> encrypt !~> zip)
    CalculationResults(
      recordingsJson = entries.find("json"),
      html = entries.find("html"),
      dsr = entries.find("dsr"),
      events = entries.find("xml")
    )
  }

  /**
    * Save a session to package file
    */
  def savePackage(fileName:String, calculation:ProcessorCalculation.CalculationResults):Unit = {
    val shortFileName = new File(fileName).getName
    // Drops the last extension: "/tmp/s1.pkg" gives "s1", so the entries become s1.json, s1.html,
    // s1.dsr and s1.xml. A name without a dot makes lastIndexOf return -1 and substring throw.
    val sid = shortFileName.substring(0, shortFileName.lastIndexOf('.'))
    val content = Array[ArchiveEntry] (
      ArchiveEntry(s"$sid.json", calculation.recordingsJson),
      ArchiveEntry(s"$sid.html", calculation.html),
      ArchiveEntry(s"$sid.dsr", calculation.dsr ),
      ArchiveEntry(s"$sid.xml", calculation.events )
    )
    val pkg = ArchivePackage("", fileName, content)
    savePackage(fileName, pkg)
  }

  /**
    * Zip, encrypt and write a session package to a file
    */
  def savePackage(fileName:String, pkg:ArchivePackage[Array[ArchiveEntry]]):Unit = {
    val archived = pkg ~> zip ~> encrypt
    // With no open options, Files.write creates the file or truncates an existing one.
    java.nio.file.Files.write(java.nio.file.Paths.get(fileName), archived.content)
  }

  /**
    * Load a session package from a file
    */
  def extractPackage(fileName:String):ProcessorCalculation.CalculationResults = {
    // Reads the whole file into memory; the package name is the file name without its directory.
    val pkg = ArchivePackage("", new File(fileName).getName, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(fileName)))
    extractPackage(pkg)
  }

}
