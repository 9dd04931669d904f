/*
 * Describes one record in serialized form, mapping snake_case field names onto Kotlin properties.
 */
package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key; only deletedAt may be null.
 */
@Serializable
data class ApiRecord(
    val id: Uuid,
    val name: String,
    val path: String,
    val size: Long,
    val cre: Long,
    val starred: Boolean,
    val synced: Boolean,

    @SerialName("thumb_synced")
    val thumbSynced: Boolean,

    @SerialName("installation_id")
    val installationId: Uuid,

    @SerialName("created_at")
    val createdAt: Instant,

    @SerialName("deleted_at")
    val deletedAt: Instant?
)
