package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A download request: init asks recv for the originals of the listed records.
 */
@Serializable
data class ApiRequest(
    val id: Uuid,
    @SerialName("init_id") val initId: Uuid?,
    @SerialName("recv_id") val recvId: Uuid,
    @SerialName("created_at") val createdAt: Instant,
    val records: List<Record>,
) {
    /**
     * failed, synced and thumb_synced have no defaults, so a record missing any of them fails to
     * decode.
     */
    @Serializable
    data class Record(
        val id: Uuid,
        val failed: Boolean,
        val synced: Boolean,
        @SerialName("thumb_synced") val thumbSynced: Boolean,
    )
}
