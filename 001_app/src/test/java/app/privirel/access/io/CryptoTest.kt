/*
 * Checks that password encryption round-trips and that decryption throws AEADBadTagException for a
 * wrong password or altered bytes.
 */
package app.privirel.access.io

import javax.crypto.AEADBadTagException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertFailsWith

class CryptoTest {
    private val msg = "a photo's bytes".encodeToByteArray()

    @Test
    fun `a message encrypted with a password decrypts with it`() {
        assertContentEquals(msg, decryptWithPass(encryptWithPass(msg, "secret").raw(), "secret"))
    }

    @Test
    fun `a wrong password or a changed byte is refused`() {
        val raw = encryptWithPass(msg, "secret").raw()
        assertFailsWith<AEADBadTagException> { decryptWithPass(raw, "other") }
        // Changing one byte of the encrypted output, here at index 40, must fail authentication
        // even with the right password.
        raw[40] = (raw[40] + 1).toByte()
        assertFailsWith<AEADBadTagException> { decryptWithPass(raw, "secret") }
    }
}
