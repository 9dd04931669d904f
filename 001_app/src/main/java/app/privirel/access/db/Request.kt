/*
 * Holds one row of the request table. Its ids and creation time are stored as text and read back
 * through the converters that Adapter bundles.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter

import kotlin.time.Instant
import kotlin.uuid.Uuid

public data class Request(
  public val id: Uuid,
  public val init_id: Uuid?,
  public val recv_id: Uuid,
  public val created_at: Instant,
) {
  public class Adapter(
    public val idAdapter: ColumnAdapter<Uuid, String>,
    public val init_idAdapter: ColumnAdapter<Uuid, String>,
    public val recv_idAdapter: ColumnAdapter<Uuid, String>,
    public val created_atAdapter: ColumnAdapter<Instant, String>,
  )
}
