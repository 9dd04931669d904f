/*
 * Serializable record parameters without an id; toRecord builds an ApiRecord from them plus the
 * caller's id, flags, installation id and creation time.
 */
package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@Serializable
data class RecordParams(
  val name: String,
  val path: String,
  val size: Long,
  val cre: Long,
) {

  fun toRecord(id: Uuid, starred: Boolean, synced: Boolean, thumbSynced: Boolean, installationId: Uuid, createdAt: Instant): ApiRecord {
    // Arguments are positional, so their order must match ApiRecord's constructor; deletedAt is
    // null.
    return ApiRecord(id, name, path, size, cre, starred, synced, thumbSynced, installationId, createdAt, null)
  }
}
