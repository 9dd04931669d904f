/*
 * Immutable value pairing a request Uuid with a list of record Uuids.
 */
package app.privirel.access

import kotlin.uuid.Uuid

data class DownloadRequest(
    val id: Uuid,
    val records: List<Uuid>,
)
