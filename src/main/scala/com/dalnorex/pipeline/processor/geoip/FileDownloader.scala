package com.dalnorex.pipeline.processor.geoip

import java.io._
import java.net.URL

import scala.sys.process._
import scala.language.postfixOps

object FileDownloader {

  // Streams the URL's content into the file and returns the process exit code
  def saveToFile(downloadUrl: String, fileName: String): Int = new URL(downloadUrl) #> new File(fileName) !

  def getFile(downloadUrl: String, localFileName: String): File = {
    val dbFile = new File(localFileName)
    // An existing file is reused without downloading, so a download happens only when
    // localFileName is absent; a non-zero exit code deletes the partial file and throws.
    if (dbFile.exists()) dbFile else {
      val exitCode = saveToFile(downloadUrl, localFileName)
      if(exitCode!=0) {
        dbFile.delete()
        throw new Exception(s"Failed to download geo ip db and save it to file. ExitCode=${exitCode}")
      }
      new File(localFileName)
    }
  }
}
