/*
 * Serializable request payload pairing an init key with a list of record UUIDs.
 */
package app.privirel.access.api

import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The initKey field is serialized under the name "init_key".
 */
@Serializable
data class RequestParams(
    @SerialName("init_key") val initKey: String,
    val records: List<Uuid>,
)
