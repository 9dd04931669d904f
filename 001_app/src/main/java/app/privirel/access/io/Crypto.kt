/*
 * Encrypts and decrypts bytes under a password. PBKDF2-HMAC-SHA256 with a random 32-byte salt
 * stretches the password into 64 bytes, split into an AES-256 key and an HMAC-SHA256 key. The
 * message is AES-CBC encrypted with a random 16-byte IV, and a tag over salt, IV and ciphertext
 * authenticates it. decryptWithPass parses the salt, iv, ciphertext, hmac layout that
 * ExtendedCryptoResult.raw() produces and checks the tag before it decrypts.
 */
package app.privirel.access.io

import java.security.MessageDigest
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64

/**
 * encrypt raw bytes with password, sending salt, iv, enc + hmac
 */
fun encryptWithPass(msg: ByteArray, pass: String): ExtendedCryptoResult {
    // A fresh salt on each call gives the same password different keys each time; decryptWithPass
    // reads the salt back from the first 32 bytes.
    val salt = getRandomBytes(32)
    val (keyAes, keyHmac) = getDoubleHash(pass, salt)
    val cipherResult = encrypt(msg, keyAes)

    // compute hmac
    val ciphertextWithoutHmac = salt + cipherResult.iv + cipherResult.enc
    // The tag covers the salt and IV as well as the ciphertext, so changing any of them fails
    // verification.
    val sha256HMAC = Mac.getInstance("HmacSHA256")
    sha256HMAC.init(SecretKeySpec(keyHmac, "HmacSHA256"))
    val hmac = sha256HMAC.doFinal(ciphertextWithoutHmac)

    println("e/hmac: ${Base64.encode(hmac)}")
    println("e/ciphertext: ${Base64.encode(cipherResult.enc)}")
    println("e/iv: ${Base64.encode(cipherResult.iv)}")

    // raw() joins these in salt, iv, enc, hmac order, which is the order decryptWithPass reads.
    return ExtendedCryptoResult(cipherResult.enc, cipherResult.iv, salt, hmac)
}

/**
 * decrypt raw bytes with password, assuming salt, iv, enc + hmac in order
 */
fun decryptWithPass(enc: ByteArray, pass: String): ByteArray {
    val salt = ByteArray(32)
    val iv = ByteArray(16)
    // 80 is 32 salt + 16 iv + 32 hmac, so input shorter than 80 bytes gives a negative size and
    // this allocation throws.
    val ciphertext = ByteArray(enc.size - 80) // eg: 144 total - 32 - 16 - 32 = 64
    val hmac = ByteArray(32)

    // assume: salt + iv + ciphertext + hmac
    System.arraycopy(enc, 0, salt, 0, 32)
    System.arraycopy(enc, 32, iv, 0, 16)
    System.arraycopy(enc, 48, ciphertext, 0, ciphertext.size)
    // The tag is taken from the end, so its position follows the input length rather than a fixed
    // offset.
    System.arraycopy(enc, enc.size - 32, hmac, 0, 32)

    // check hmac from ciphertext. if matches, then decrypt
    val (keyAes, keyHmac) = getDoubleHash(pass, salt)

    println("d/hmac: ${Base64.encode(hmac)}")
    println("d/ciphertext: ${Base64.encode(ciphertext)}")
    println("d/iv: ${Base64.encode(iv)}")

    val sha256HMAC = Mac.getInstance("HmacSHA256")
    sha256HMAC.init(SecretKeySpec(keyHmac, "HmacSHA256"))
    val expectedHmac = sha256HMAC.doFinal(salt + iv + ciphertext)
    // Checking before decrypting means a wrong password or altered bytes raise AEADBadTagException
    // instead of reaching the cipher.
    if (!MessageDigest.isEqual(expectedHmac, hmac)) {
        throw AEADBadTagException("hmac mismatch")
    }

    return decrypt(ciphertext, keyAes, iv)
}

/**
 * encrypt raw bytes with random iv (unless supplied)
 */
fun encrypt(msg: ByteArray, key: ByteArray, iv: ByteArray? = null): CryptoResult {
    // Only AES-256 keys are accepted; any other length makes check throw IllegalStateException.
    check(key.size == 32)

    // Passing an iv makes the output repeatable for the same key and message; omitting it draws 16
    // random bytes.
    val ivCopy = iv ?: getRandomBytes(16)
    check(ivCopy.size == 16)

    val cipher = Cipher.getInstance(AES_CBC)
    cipher.init(
        Cipher.ENCRYPT_MODE,
        SecretKeySpec(key, "AES"),
        IvParameterSpec(ivCopy)
    )
    // PKCS5 padding always adds 1 to 16 bytes, so a 64-byte message yields 80 bytes of ciphertext.
    val enc = cipher.doFinal(msg)
    return CryptoResult(enc, ivCopy)
}

/**
 * decrypt raw bytes with iv
 */
fun decrypt(enc: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
    check(key.size == 32)
    check(iv.size == 16)

    val cipher = Cipher.getInstance(AES_CBC)
    cipher.init(
        Cipher.DECRYPT_MODE,
        SecretKeySpec(key, "AES"),
        IvParameterSpec(iv)
    )
    return cipher.doFinal(enc)
}

const val AES_CBC = "AES/CBC/PKCS5Padding"
const val PBKDF2_WITH_HMAC_SHA256 = "PBKDF2WithHmacSHA256"
/**
 * The derived keys depend on this count, so changing it stops data encrypted under the old count
 * from decrypting.
 */
const val PBKDF2_ITERATIONS = 600000

// derives 512 bits from the password: first half is the aes key, second half the hmac key
private fun getDoubleHash(pass: String, salt: ByteArray):
        Pair<ByteArray, ByteArray> {
    val iterations = PBKDF2_ITERATIONS
    val secretKeyFactory = SecretKeyFactory.getInstance(PBKDF2_WITH_HMAC_SHA256)
    // 512 bits is 64 bytes: bytes 0 to 31 become the AES key and bytes 32 to 63 the HMAC key.
    val keyAesHmac = secretKeyFactory.generateSecret(PBEKeySpec(pass.toCharArray(), salt, iterations, 512)).encoded
    val keyAes = ByteArray(32)
    val keyHmac = ByteArray(32)
    System.arraycopy(keyAesHmac, 0, keyAes, 0, 32)
    System.arraycopy(keyAesHmac, 32, keyHmac, 0, 32)
    return Pair(keyAes, keyHmac)
}

fun getRandomBytes(n: Int): ByteArray {
    val random = getSecureRandom()
    return ByteArray(n).apply {
        random.nextBytes(this)
    }
}
