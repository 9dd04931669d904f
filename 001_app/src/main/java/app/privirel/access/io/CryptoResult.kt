package app.privirel.access.io

/**
 * enc - encrypted message
 * iv - initialisation vector
 */
class CryptoResult(val enc: ByteArray, val iv: ByteArray)
