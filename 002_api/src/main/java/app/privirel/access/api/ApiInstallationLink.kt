/*
 * Models a link between two installations, alpha and beta, holding each one's id beside its full
 * record, plus creation and optional deletion times.
 */
package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the multi-word properties to snake_case keys, and deletedAt may be null.
 */
@Serializable
data class ApiInstallationLink(
    val id: Uuid,
    @SerialName("alpha_id") val alphaId: Uuid,
    val alpha: ApiInstallation,
    @SerialName("beta_id") val betaId: Uuid,
    val beta: ApiInstallation,
    @SerialName("created_at") val createdAt: Instant,
    @SerialName("deleted_at") val deletedAt: Instant?,
)
