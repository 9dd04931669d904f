/*
 * Mirrors a savedRecord row, whose only column is a record id read through its adapter.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter

import kotlin.uuid.Uuid

public data class SavedRecord(
  public val record_id: Uuid,
) {
  public class Adapter(
    public val record_idAdapter: ColumnAdapter<Uuid, String>,
  )
}
