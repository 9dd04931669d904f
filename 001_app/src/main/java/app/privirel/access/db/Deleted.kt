/*
 * Holds one deleted row with its name, path, size, star and sync flags, thumbnail failure count,
 * owning installation, and non-null creation and deletion instants.
 */
package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

public data class Deleted(
  public val id: Uuid,
  public val name: String,
  public val path: String,
  public val size: Long,
  public val cre: Long,
  public val starred: Boolean,
  public val synced: Boolean,
  public val thumbSynced: Boolean,
  public val metaSynced: Boolean,
  public val thumbGenFailures: Long,
  public val installation_id: Uuid,
  public val created_at: Instant,
  public val deleted_at: Instant,
)
