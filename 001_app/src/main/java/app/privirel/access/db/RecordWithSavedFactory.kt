package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Function object mapping one result row to RecordWithSaved: the thirteen record columns, then the
 * saved, requested and requestFailed flags. Parameter order must match the query's column order,
 * since values are passed by position.
 */
internal object RecordWithSavedFactory : (
    // record
    Uuid, String, String, Long, Long, Boolean, Boolean, Boolean, Boolean, Long, Uuid, Instant, Instant?,
    // saved
    Boolean,
    // requested
    Boolean,
    // requestFailed
    Boolean
) -> RecordWithSaved {

    override fun invoke(
        id: Uuid, name: String, path: String, size: Long, cre: Long,
        starred: Boolean, synced: Boolean, thumbSynced: Boolean, metaSynced: Boolean, thumbGenFailures: Long,
        installation_id: Uuid, created_at: Instant, deleted_at: Instant?,
        saved: Boolean, requested: Boolean, requestFailed: Boolean
    ): RecordWithSaved = RecordWithSaved(
        id, name, path, size, cre,
        starred, synced, thumbSynced, metaSynced, thumbGenFailures,
        installation_id, created_at, deleted_at, saved, requested, requestFailed
    )
}
