/*
 * Models the gallery screen's UI states as a sealed hierarchy: loading, setup, a directory
 * overview for this device or a linked peer, one directory's media, and one item's detail. Most
 * states carry an event sink typed to the events they accept. Some states throw on properties they
 * cannot supply, so callers must match the variant before reading them.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import app.privirel.access.components.DropdownItem
import app.privirel.access.repo.DeviceLink
import com.torrevik.core.DragSelectState
import com.slack.circuit.runtime.CircuitUiState
import kotlin.uuid.Uuid

sealed interface GalleryState : CircuitUiState {
    val activeRequests: Int?

    data class Loading(override val popable: Boolean, override val eventSink: (GalleryEvent.Common) -> Unit) : GalleryState {
        // Loading has no request count; reading it throws.
        override val activeRequests: Int get() = throw IllegalStateException()
    }

    data object Setup : GalleryState {
        /**
         * Setup exposes no event sink; reading it throws.
         */
        override val eventSink: (GalleryEvent.Common) -> Unit get() = throw IllegalStateException()
        override val activeRequests: Int get() = throw IllegalStateException()
    }

    data class Overview(
        val linkId: Uuid?,
        val showPeers: Boolean,
        val peers: List<Pair<Uuid?, DropdownItem<DeviceLink>>>,
        val records: List<ViewRecord.Directory>,
        val dsState: DragSelectState<ViewRecord.Directory>,
        override val activeRequests: Int?,
        override val eventSink: (GalleryEvent.Overview) -> Unit,
    ) : GalleryState {
        /**
         * A null linkId means the overview shows this device's own directories, so self is true.
         */
        override val self = linkId == null
    }

    data class Directory(
        override val self: Boolean,
        val path: String,
        val records: List<ViewRecord.Media>,
        val dsState: DragSelectState<ViewRecord.Media>,
        val download: DownloadRequest?,
        override val activeRequests: Int?,
        val snackbarHost: SnackbarHostState,
        override val eventSink: (GalleryEvent.Directory) -> Unit,
    ) : GalleryState {
        /**
         * For example, "a/b/Photos" gives "Photos"; a path without '/' is returned whole.
         */
        val name = path.substringAfterLast('/')

        override val popable get() = true
    }

    data class Detail(
        override val self: Boolean,
        val record: ViewRecord.Media,
        val info: RecordInfo?,
        override val eventSink: (GalleryEvent.Detail) -> Unit,
    ) : GalleryState {
        override val popable get() = true

        override val activeRequests: Int get() = throw IllegalStateException()
    }

    /**
     * Setup and Loading keep this null default, since ownership is unknown there.
     */
    val self: Boolean? get() = null

    /**
     * Setup stays non-poppable; Loading takes popable from its constructor, while Directory and
     * Detail always allow popping.
     */
    val popable: Boolean get() = false

    val eventSink: (GalleryEvent.Common) -> Unit
}
