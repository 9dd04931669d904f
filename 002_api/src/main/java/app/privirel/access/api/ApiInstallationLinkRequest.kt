/*
 * Serializable link request carrying its own id, an initiating installation and that
 * installation's id, a code, and an expiry instant.
 */
package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@Serializable
data class ApiInstallationLinkRequest(
    val id: Uuid,
    val initId: Uuid,
    val init: ApiInstallation,
    val code: String,
    val exp: Instant,
)
