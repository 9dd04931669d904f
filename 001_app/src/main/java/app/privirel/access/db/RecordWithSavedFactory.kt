package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Function object mapping one result row to RecordWithSaved: the thirteen record columns, then the
 * priority, pinnedMod and txtAddVortex flags. Parameter order must match the query's column order,
 * since values are passed by position.
 */
internal object RecordWithSavedFactory : (
    // record
    Uuid, String, String, Long, Long, Boolean, Boolean, Boolean, Boolean, Long, Uuid, Instant, Instant?,
    // priority
    Boolean,
    // pinnedMod
    Boolean,
    // txtAddVortex
    Boolean
) -> RecordWithSaved {

    override fun invoke(
        id: Uuid, ciphertextB64: String, nonceB64: String, version: Long, plainLength: Long,
        isArticle: Boolean, isNote: Boolean, isTxt: Boolean, isFile: Boolean, cipherLength: Long,
        createdDevice: Uuid, createdTs: Instant, modifiedTs: Instant?,
        isPriority: Boolean, pinnedMod: Boolean, txtAddVortex: Boolean
    ): RecordWithSaved = RecordWithSaved(
        id, ciphertextB64, nonceB64, version, plainLength,
        isArticle, isNote, isTxt, isFile, cipherLength,
        createdDevice, createdTs, modifiedTs, isPriority, pinnedMod, txtAddVortex
    )
}
