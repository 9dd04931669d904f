/*
 * Carries one result row with the request id, init_id, recv_id and creation instant.
 */
package app.privirel.access.db

import kotlin.time.Instant
import kotlin.uuid.Uuid

public data class GetLatestRemoteRequest(
  public val id: Uuid,
  public val init_id: Uuid,
  public val recv_id: Uuid,
  public val created_at: Instant,
)
