/*
 * Repeats every Record column and adds three flags, saved, requested and requestFailed, so one
 * query result carries a record together with that extra state.
 */
package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

data class RecordWithSaved(
    val id: Uuid,
    val name: String,
    val path: String,
    val size: Long,
    val cre: Long,
    val starred: Boolean,
    val synced: Boolean,
    val thumbSynced: Boolean,
    val metaSynced: Boolean,
    val thumbGenFailures: Long,
    val installation_id: Uuid,
    val created_at: Instant,
    val deleted_at: Instant?,
    val saved: Boolean,
    val requested: Boolean,
    val requestFailed: Boolean,
)
