package app.privirel.access.api

import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * Registration of a new installation with its client-generated id and secret.
 */
@Serializable
data class InstallationParams(
    val id: Uuid,
    val device: String,
    val label: String,
    val platform: ApiInstallation.Platform,
    val secret: String,
    val client: String,
)
