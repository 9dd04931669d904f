/*
 * Immutable row describing one saved record: identifiers, name, path, size, three sync flags, a
 * star flag and timestamps.
 */
package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Only deleted_at may be null; thumbGenFailures is a Long counter kept beside the Boolean sync
 * flags.
 */
data class ListSavedRecords(

    val record_id: Uuid,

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

)
