/*
 * Serializable record parameters that carry their own id, turned into an ApiRecord where the
 * caller gives only starred, installation id and creation time.
 */
package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@Serializable
data class RecordParamsWithId(
  val id: Uuid,
  val name: String,
  val path: String,
  val size: Long,
  val cre: Long,
) {
  fun toRecord(starred: Boolean, installationId: Uuid, createdAt: Instant): ApiRecord {
    // The result always has synced and thumbSynced false and deletedAt null.
    return ApiRecord(
      id = id,
      name = name,
      path = path,
      size = size,
      cre = cre,
      starred = starred,
      synced = false,
      thumbSynced = false,
      installationId = installationId,
      createdAt = createdAt,
      deletedAt = null
    )
  }
}
