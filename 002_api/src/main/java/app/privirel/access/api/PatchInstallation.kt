/*
 * A serializable payload holding a single name string.
 */
package app.privirel.access.api

import kotlinx.serialization.Serializable

@Serializable
data class PatchInstallation(
    val name: String,
)
