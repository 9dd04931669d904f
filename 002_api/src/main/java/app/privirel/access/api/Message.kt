/*
 * A sealed set of server frames: kotlinx.serialization writes each subclass's SerialName as the
 * discriminator, so a decoder picks the subclass from that name alone.
 */
package app.privirel.access.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the server sends over the /live websocket; the "type" field names the kind.
 */
@Serializable
sealed class Message {
    @Serializable
    @SerialName("record_request")
    data class RecordRequest(val req: ApiRequest) : Message()

    @Serializable
    @SerialName("link")
    data class Link(val link: ApiInstallationLink) : Message()

    @Serializable
    @SerialName("status")
    data class Status(
        val self: ApiInstallation,
        val links: List<ApiInstallationLink>,
        val requests: List<ApiRequest>,
    ) : Message()

    @Serializable
    @SerialName("notice")
    data class Notice(val txt: String) : Message()

    /**
     * It has no fields, so its frame carries only the type.
     */
    @Serializable
    @SerialName("server_status")
    data object ServerStatus : Message()
}
