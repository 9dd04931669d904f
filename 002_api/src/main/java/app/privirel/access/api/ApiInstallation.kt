package app.privirel.access.api

import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An installation of the app; the secret is sent back only to the installation itself.
 */
@Serializable
data class ApiInstallation(
    val id: Uuid,
    val secret: String? = null,
    val name: String,
    val os: Platform,
    val client: String,
    @SerialName("created_at") val createdAt: Instant,
    @SerialName("deleted_at") val deletedAt: Instant? = null,
) {
    /**
     * Constants are serialized by name, e.g. "Linux", so renaming one changes the wire format.
     */
    @Serializable
    enum class Platform {
        Android,
        IOS,
        Windows,
        Linux,
        MacOS,
        Desktop;

        /**
         * Only Android and IOS count as mobile; Desktop does not.
         */
        fun isMobile(): Boolean = this == Android || this == IOS
    }
}
