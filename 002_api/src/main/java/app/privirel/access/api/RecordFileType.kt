/*
 * A serializable enum; SerialName makes its values encode as lowercase "file" and "thumb".
 */
package app.privirel.access.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RecordFileType {
    @SerialName("file")
    File,

    @SerialName("thumb")
    Thumb,
}
