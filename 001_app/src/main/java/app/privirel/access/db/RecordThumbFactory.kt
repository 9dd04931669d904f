package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Same thirteen-column mapping to Record as RecordMetaFactory; positional order must match the
 * query, or same-typed fields like size and cre swap without error.
 */
internal object RecordThumbFactory : (Uuid, String, String, Long, Long, Boolean, Boolean, Boolean, Boolean, Long, Uuid, Instant, Instant?) -> Record {
    override fun invoke(
        id: Uuid, name: String, path: String, size: Long, cre: Long,
        starred: Boolean, synced: Boolean, thumbSynced: Boolean, metaSynced: Boolean, thumbGenFailures: Long,
        installation_id: Uuid, created_at: Instant, deleted_at: Instant?
    ): Record = Record(
        id, name, path, size, cre,
        starred, synced, thumbSynced, metaSynced, thumbGenFailures,
        installation_id, created_at, deleted_at
    )
}
