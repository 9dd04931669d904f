package app.privirel.access.io

import kotlin.collections.plus

/**
 * enc - encrypted message
 * iv - initialisation vector
 * salt - for pbkdf2
 * auth - hmac sha256 of (salt+iv+enc)
 */
class ExtendedCryptoResult(
    val enc: ByteArray,
    val iv: ByteArray,
    val salt: ByteArray,
    val auth: ByteArray
) {
    /**
     * Byte order must match what decryptWithPass slices: salt(32), iv(16), enc, auth(32).
     */
    fun raw(): ByteArray = salt + iv + enc + auth
}
