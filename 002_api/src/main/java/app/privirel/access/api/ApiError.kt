/*
 * Serializable code-and-message pair, listed per field in error responses.
 */
package app.privirel.access.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String,
    val message: String,
)
