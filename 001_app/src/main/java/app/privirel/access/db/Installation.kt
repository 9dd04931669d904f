/*
 * Models one installation row and the adapters that store its Uuid, platform and Instant columns
 * as strings.
 */
package app.privirel.access.db

import app.cash.sqldelight.ColumnAdapter
import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

public data class Installation(
  public val id: Uuid,
  public val self: Boolean,
  public val secret: String?,
  public val name: String,
  public val os: ApiInstallation.Platform,
  public val client: String,
  public val created_at: Instant,
  public val deleted_at: Instant?,
) {
  /**
   * Each adapter converts one column to a String, while self, secret, name and client need none.
   */
  public class Adapter(
    public val idAdapter: ColumnAdapter<Uuid, String>,
    public val osAdapter: ColumnAdapter<ApiInstallation.Platform, String>,
    public val created_atAdapter: ColumnAdapter<Instant, String>,
    public val deleted_atAdapter: ColumnAdapter<Instant, String>,
  )
}
