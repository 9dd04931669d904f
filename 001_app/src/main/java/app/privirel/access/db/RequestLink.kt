/*
 * Mirrors a requestLink row that ties a request to a record. Only the two ids need adapters,
 * because completed and failed map straight to Boolean.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter

import kotlin.uuid.Uuid

public data class RequestLink(
  public val request_id: Uuid,
  public val record_id: Uuid,
  public val completed: Boolean,
  public val failed: Boolean,
) {
  public class Adapter(
    public val request_idAdapter: ColumnAdapter<Uuid, String>,
    public val record_idAdapter: ColumnAdapter<Uuid, String>,
  )
}
