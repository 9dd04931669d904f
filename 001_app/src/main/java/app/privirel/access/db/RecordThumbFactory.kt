package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Same thirteen-column mapping to Record as RecordMetaFactory; positional order must match the
 * query, or same-typed fields like version and plainLength swap without error.
 */
internal object RecordThumbFactory : (Uuid, String, String, Long, Long, Boolean, Boolean, Boolean, Boolean, Long, Uuid, Instant, Instant?) -> Record {
    override fun invoke(
        id: Uuid, ciphertextB64: String, nonceB64: String, version: Long, plainLength: Long,
        isArticle: Boolean, isNote: Boolean, isTxt: Boolean, isFile: Boolean, cipherLength: Long,
        createdDevice: Uuid, createdTs: Instant, modifiedTs: Instant?
    ): Record = Record(
        id, ciphertextB64, nonceB64, version, plainLength,
        isArticle, isNote, isTxt, isFile, cipherLength,
        createdDevice, createdTs, modifiedTs
    )
}
