/*
 * Installation id, name and platform, with an optional link id and a Long self value.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.uuid.Uuid

public data class ListLinks(
  public val linkId: Uuid?,
  public val iid: Uuid,
  public val name: String,
  public val os: ApiInstallation.Platform,
  public val self: Long,
)
