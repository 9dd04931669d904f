package app.privirel.access

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import app.privirel.access.components.Dropdown
import app.privirel.access.device.FileOpener
import app.privirel.access.device.platform

import coil3.compose.AsyncImagePainter

import java.io.File

// This file shows part 8 of 9 of the Gallery screen's top-level functions. The other parts hold the
// remaining screen views and their helpers. This part covers the overview link panel, the media
// viewer and record item load callbacks, and the detail dropdown menu with its expanded state.
// Used here, declared in another part:
//   private fun overViewOnPeerSelected(state: GalleryState.Overview, it: Uuid)

@Composable
private fun AnimatedVisibilityScope.overViewContent(state: GalleryState.Overview) {
    Column {
        // The hint shows only when exactly one peer is listed, and points the user to the menu for
        // linking another device. With zero or several peers it stays hidden.
        if (state.peers.size == 1) {
            Text(
                buildAnnotatedString {
                    append("To link another device, use the ")
                    withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                        append("menu button")
                    }
                    append(" in the upper right corner.")
                },
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }

        // The Dropdown gets every peer, with state.linkId as the current choice. Picking one is
        // passed to overViewOnPeerSelected.
        Dropdown(state.peers, state.linkId) { overViewOnPeerSelected(state, it) }
    }
}

private fun mediaViewerLoadSuccess(it: AsyncImagePainter.State.Success) {
    println("detail-img - success: $it")
}

private fun mediaViewerLoadError(state: GalleryState.Detail, it: AsyncImagePainter.State.Error) {
    println("detail-img [${state.record.file}] - err: $it")
    // A detail image that fails to load sends Back, so the viewer closes rather than staying on an
    // empty image. The failing file is logged first.
    state.eventSink(GalleryEvent.Common.Back)
}

/**
 * Record thumbnails need no action on loading or success. Only errors are logged.
 */
private fun recordItemLoading(it: AsyncImagePainter.State.Loading) {
}

private fun recordItemSuccess(it: AsyncImagePainter.State.Success) {
}

private fun recordItemError(
    record: ViewRecord,
    it: AsyncImagePainter.State.Error,
) {
    println("record-img [${record.thumb}] - err: $it")
}

@Composable
private fun ColumnScope.detailDropdownMenuContent(
    onInfoClick: () -> Unit,
    fileOpener: FileOpener,
    state: GalleryState.Detail,
) {
    DropdownMenuItem(
        text = { Text("Info") },
        onClick = onInfoClick,
        leadingIcon = { Icon(Icons.Outlined.Info, null) },
    )

    // View and Edit appear only on mobile. Both cast record.file to java.io.File, which throws
    // ClassCastException if it holds another type.
    if (platform.isMobile()) {
        DropdownMenuItem(
            text = { Text("View") },
            onClick = { fileOpener.viewFile(state.record.file as File) },
            leadingIcon = { Icon(Icons.Outlined.Visibility, null) },
        )

        DropdownMenuItem(
            text = { Text("Edit") },
            onClick = { fileOpener.editFile(state.record.file as File) },
            leadingIcon = { Icon(Icons.Outlined.Edit, null) },
        )
    }
}

/**
 * Going through the MutableState lets Compose recompose the menu whenever expanded changes.
 */
private fun detailDropdownMenuExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

private fun setDetailDropdownMenuExpanded(
    expanded: MutableState<Boolean>,
    value: Boolean,
) {
    expanded.value = value
}
