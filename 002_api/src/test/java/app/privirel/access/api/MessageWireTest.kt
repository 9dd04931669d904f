/*
 * Decodes hand-written JSON frames into Message with wsJson and checks the discriminator, the
 * snake_case field names such as init_id and thumb_synced, and the nested installations and
 * requests. Both tests share one request fragment and one set of assertions on it, so a wire
 * change to ApiRequest fails both.
 */
package app.privirel.access.api

import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test

/** Frames as RealTimeClient decodes them with receiveDeserialized<Message>(). */
class MessageWireTest {
    private val wsJson = Json {
        encodeDefaults = true
        // Lets the decoder skip the status frame's server_time, which Message.Status has no field
        // for, instead of failing.
        ignoreUnknownKeys = true
    }

    /**
     * These fixed ids differ only in their last digit, so a swapped alpha and beta or init and
     * recv shows up as a wrong Uuid.
     */
    private val self = "00000000-0000-0000-0000-00000000000a"
    private val peer = "00000000-0000-0000-0000-00000000000b"
    private val link = "00000000-0000-0000-0000-00000000000c"
    private val request = "00000000-0000-0000-0000-00000000000d"
    private val record = "00000000-0000-0000-0000-00000000000e"
    private val at = "2025-03-01T12:00:00Z"

    /**
     * Leaves out secret and deleted_at, so decoding falls back to their null defaults; the status
     * test checks the secret.
     */
    private fun installation(id: String, name: String, os: String) =
        """{"id":"$id","name":"$name","os":"$os","client":"1.4.0","created_at":"$at"}"""

    private val requestJson = """
        {"id":"$request","init_id":"$peer","recv_id":"$self","created_at":"$at",
         "records":[{"id":"$record","failed":false,"synced":true,"thumb_synced":true}]}
    """

    private fun assertRequest(req: ApiRequest) {
        assertEquals(Uuid.parse(request), req.id)
        assertEquals(Uuid.parse(peer), req.initId)
        assertEquals(Uuid.parse(self), req.recvId)
        assertEquals(Instant.parse(at), req.createdAt)
        assertEquals(listOf(ApiRequest.Record(Uuid.parse(record), failed = false, synced = true, thumbSynced = true)), req.records)
    }

    @Test
    fun `status carries self, links and requests`() {
        val frame = """
            {"type":"status","server_time":"$at",
             "self":${installation(self, "desk", "Linux")},
             "links":[{"id":"$link","alpha_id":"$self","alpha":${installation(self, "desk", "Linux")},
                       "beta_id":"$peer","beta":${installation(peer, "phone", "Android")},
                       "created_at":"$at","deleted_at":null}],
             "requests":[$requestJson]}
        """

        // assertIs fails unless the "status" discriminator chose Message.Status, and it returns
        // the value already cast.
        val status = assertIs<Message.Status>(wsJson.decodeFromString<Message>(frame))

        assertEquals(Uuid.parse(self), status.self.id)
        assertEquals(ApiInstallation.Platform.Linux, status.self.os)
        assertNull(status.self.secret)
        // single() fails the test unless exactly one link was decoded.
        val l = status.links.single()
        assertEquals(Uuid.parse(link), l.id)
        assertEquals(Uuid.parse(self), l.alphaId)
        assertEquals(Uuid.parse(peer), l.betaId)
        assertEquals("phone", l.beta.name)
        assertEquals(ApiInstallation.Platform.Android, l.beta.os)
        assertEquals(Instant.parse(at), l.createdAt)
        assertNull(l.deletedAt)
        assertRequest(status.requests.single())
    }

    @Test
    fun `record request carries the request`() {
        // The same request fragment as in the status frame, here at top level under req.
        val frame = """{"type":"record_request","req":$requestJson}"""

        val message = assertIs<Message.RecordRequest>(wsJson.decodeFromString<Message>(frame))

        assertRequest(message.req)
    }
}
