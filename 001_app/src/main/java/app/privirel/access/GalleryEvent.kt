/*
 * Defines the gallery's UI events as a sealed hierarchy with one group per screen level (overview,
 * directory and detail) and a shared group that belongs to all three.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitUiEvent
import kotlin.uuid.Uuid

sealed interface GalleryEvent : CircuitUiEvent {

    sealed interface Overview : GalleryEvent {
        data object TogglePeers : Overview

        data class SelectPeer(val linkId: Uuid?) : Overview // null represents self

        data class Open(val dir: ViewRecord.Directory) : Overview
    }

    sealed interface Directory : GalleryEvent {
        data class View(val record: ViewRecord.Media) : Directory

        data object Download : Directory

        data object ConfirmDownload : Directory

        data object DismissDownload : Directory

        data object OpenDownloads : Directory
    }

    sealed interface Detail : GalleryEvent {
        data object ViewInfo : Detail

        data object DismissInfo : Detail
    }

    /**
     * Common extends all three groups, so Settings, OpenDownloads and Back count as events of each
     * one and must be handled wherever that group is matched exhaustively.
     */
    sealed interface Common :
        Overview,
        Directory,
        Detail {
        data object Settings : Common

        data object OpenDownloads : Common

        data object Back : Common
    }
}
