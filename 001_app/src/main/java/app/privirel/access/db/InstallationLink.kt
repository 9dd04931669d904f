/*
 * Row linking an installation id to a peer id, with a creation time and an optional deletion time.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter
import kotlin.time.Instant
import kotlin.uuid.Uuid

public data class InstallationLink(
  public val id: Uuid,
  public val peer_id: Uuid,
  public val created_at: Instant,
  public val deleted_at: Instant?,
) {
  /**
   * Converters between each Uuid or Instant column and its stored String form.
   */
  public class Adapter(
    public val idAdapter: ColumnAdapter<Uuid, String>,
    public val peer_idAdapter: ColumnAdapter<Uuid, String>,
    public val created_atAdapter: ColumnAdapter<Instant, String>,
    public val deleted_atAdapter: ColumnAdapter<Instant, String>,
  )
}
