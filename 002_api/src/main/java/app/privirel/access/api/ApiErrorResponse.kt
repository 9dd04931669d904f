/*
 * Holds an API error body as a map from string keys to arrays of ApiError, serializable with
 * kotlinx.serialization.
 */
package app.privirel.access.api

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val errors: Map<String, Array<ApiError>>
)
