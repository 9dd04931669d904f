/*
 * Holds one stored row, with its sync, thumbnail and deletion state, plus the SQLDelight column
 * adapters that row needs.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter
import kotlin.time.Instant
import kotlin.uuid.Uuid

data class Record(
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
) {
    /**
     * Both Uuid fields and both Instant fields are stored as String, so each gets its own adapter;
     * deleted_at stays nullable while its adapter converts non-null values.
     */
    public class Adapter(
        public val idAdapter: ColumnAdapter<Uuid, String>,
        public val installation_idAdapter: ColumnAdapter<Uuid, String>,
        public val created_atAdapter: ColumnAdapter<Instant, String>,
        public val deleted_atAdapter: ColumnAdapter<Instant, String>,
    )
}
