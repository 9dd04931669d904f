/*
 * Row describing one download request: its record, target path, name, size, installation, and
 * completed, failed and saved states.
 */
package app.privirel.access.db

import kotlin.uuid.Uuid

public data class ListOutstandingDownloads(
  public val request_id: Uuid,
  public val record_id: Uuid,
  public val completed: Boolean,
  public val failed: Boolean,
  public val path: String,
  public val name: String,
  public val size: Long,
  public val installation_id: Uuid,
  public val saved: Boolean,
)
