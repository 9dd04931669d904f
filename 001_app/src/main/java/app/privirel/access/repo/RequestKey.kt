/*
 * Groups three UUIDs and a list of UUIDs into one value.
 */
package app.privirel.access.repo

import kotlin.uuid.Uuid

/**
 * Equality and hashing cover all four fields, list order included.
 */
data class RequestKey(
  val reqId: Uuid,
  val initId: Uuid,
  val recvId: Uuid,
  val records: List<Uuid>,
)
