/*
 * Encrypts and decrypts archive package content with AES in CBC mode, deriving both the key and
 * the IV from one phrase, given directly or read from configuration under "EncryptionPhrase".
 * transform and revert replace only the content through copy. Each encrypt or decrypt call
 * rebuilds the cipher through CreateRijndaelCipher, so revert undoes transform only when both
 * sides use the same phrase.
 */
package com.dalnorex.pipeline.common.dal.storage

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import javax.crypto.{SecretKeyFactory, Cipher}
import javax.crypto.spec.{SecretKeySpec, IvParameterSpec, PBEKeySpec}
import java.security.InvalidKeyException

class EncryptionStorageTransformation(encryptionPhrase:String) extends StorageTransformation[Array[Byte], Array[Byte]]
{
  def this(configuration: Configuration){
    this(configuration("EncryptionPhrase"))
  }

  /**
   * The salt is the phrase with "salt" appended, as ASCII bytes; phrase "abc" gives the seven
   * bytes of "abcsalt", and Java replaces any non-ASCII character with '?'.
   */
  val saltBytes = (encryptionPhrase + "salt").getBytes("US-ASCII")
  val passwordChars = encryptionPhrase.toCharArray

  override def transform(archivePackage: ArchivePackage[Array[Byte]]) : ArchivePackage[Array[Byte]] = {
    archivePackage.copy(content = encrypt(archivePackage.content, passwordChars, saltBytes))
  }

  override def revert(archivePackage: ArchivePackage[Array[Byte]]) : ArchivePackage[Array[Byte]] = {
    archivePackage.copy(content = decrypt(archivePackage.content, passwordChars, saltBytes))
  }

  def encrypt(bytesToEncrypt: Array[Byte]) :Array[Byte] = { encrypt(bytesToEncrypt, passwordChars, saltBytes) }

  def encrypt(bytesToEncrypt: Array[Byte], password: Array[Char], salt: Array[Byte]): Array[Byte] = {

    val (secret, ivSpec, cipher) = CreateRijndaelCipher(password, salt)

    cipher.init(Cipher.ENCRYPT_MODE, secret, ivSpec)
    cipher.doFinal(bytesToEncrypt)
  }

  def decrypt(cipherText: Array[Byte]):Array[Byte] = { decrypt(cipherText, passwordChars, saltBytes) }

  def decrypt(cipherText: Array[Byte], password: Array[Char], salt: Array[Byte]): Array[Byte] = {

    val (secret, ivSpec, cipher) = CreateRijndaelCipher(password, salt)

    cipher.init(Cipher.DECRYPT_MODE, secret, ivSpec)
    try {
      cipher.doFinal(cipherText)
    } catch {
      // A wrong phrase usually fails the PKCS5 padding check and is reported as
      // IllegalArgumentException; other cipher failures propagate unchanged.
      case e: javax.crypto.BadPaddingException => throw new IllegalArgumentException("Wrong key was used for decryption", e)
    }
  }

  def CreateRijndaelCipher(password: Array[Char], salt: Array[Byte]) = {
    val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")

    // PBKDF2 with 1000 iterations and 384 bits yields 48 bytes, exactly the 32 key bytes plus 16
    // IV bytes copied below.
    val pbeKeySpec = new PBEKeySpec(password, salt, 1000, 384)
    val secretKey = factory.generateSecret(pbeKeySpec)

    // The first 32 derived bytes form the AES key, the next 16 the IV
    val key = new Array[Byte](32)
    val iv = new Array[Byte](16)
    java.lang.System.arraycopy(secretKey.getEncoded, 0, key, 0, 32)
    java.lang.System.arraycopy(secretKey.getEncoded, 32, iv, 0, 16)

    val secret = new SecretKeySpec(key, "AES")
    val ivSpec = new IvParameterSpec(iv)

    try {
      // The cipher is returned uninitialised, so callers must call init with the matching mode,
      // key and IV before doFinal.
      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      (secret, ivSpec, cipher)

    } catch {
      case ex:InvalidKeyException if ex.getMessage == "Illegal key size" =>
        throw new UnsupportedOperationException("This machine's JRE has a 128-bit key restriction. Please deploy Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files.")

    }
  }
}
