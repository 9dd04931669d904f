/*
 * Describes the gallery's navigation destinations, from overview to directory to detail, each
 * carrying the same linkId.
 */
package app.privirel.access

import app.privirel.access.app.Parcelize
import com.slack.circuit.runtime.screen.Screen
import kotlin.uuid.Uuid

@Parcelize
sealed interface GalleryScreen : Screen {

    /**
     * A null linkId means the user's own gallery, which self reports; openDir and viewMedia pass
     * it on unchanged.
     */
    val linkId: Uuid?

    val self: Boolean
        get() = linkId == null

    data class Overview(override val linkId: Uuid? = null) : GalleryScreen {
        fun openDir(path: String) = Directory(linkId, path)
    }

    data class Directory(override val linkId: Uuid?, val path: String) : GalleryScreen {
        fun viewMedia(recordId: Uuid) = Detail(linkId, recordId)
    }

    data class Detail(
        override val linkId: Uuid?,
        val recordId: Uuid
    ) : GalleryScreen
}
