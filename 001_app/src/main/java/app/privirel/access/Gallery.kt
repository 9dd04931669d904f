package app.privirel.access

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrevik.core.DragSelectState
import com.torrevik.grid.LazyDragSelectVerticalGrid
import com.slack.circuit.codegen.annotations.CircuitInject
import dev.zacsweers.metro.AppScope

@CircuitInject(GalleryScreen::class, AppScope::class)
@Composable
fun MainView(state: GalleryState, modifier: Modifier) =
    Scaffold(
        modifier = modifier,
        topBar = { state.mainViewTopBar() },
        snackbarHost = { state.mainViewSnackbarHost() },
    ) { innerPadding -> state.mainViewContent(innerPadding) }

/**
 * Columns are as many as fit at a minimum of 128dp each, so a 400dp-wide grid gets 3 columns of
 * about 133dp.
 */
@Composable
fun <T : ViewRecord> RecordGrid(
    self: Boolean,
    records: List<T>,
    dsState: DragSelectState<T>,
    onClick: (T) -> Unit,
) = LazyDragSelectVerticalGrid(
    columns = GridCells.Adaptive(128.dp),
    items = records,
    state = dsState,
) { recordGridItems(self, dsState, onClick) }

@Composable
fun DirectoryView(state: GalleryState.Directory) {

    println("dir recomp")

    // The modal is drawn only while a download is pending, and the grid still renders beneath it.
    // Dismiss and confirm both go through eventSink.
    state.download?.also { download ->
        DownloadModal(
            state = download,
            onDismiss = { state.eventSink(GalleryEvent.Directory.DismissDownload) },
            onConfirm = { state.eventSink(GalleryEvent.Directory.ConfirmDownload) },
        )
    }

    RecordGrid(state.self, state.records, state.dsState) { record -> directoryViewMediaClick(state, record) }
}

@Composable
fun OverView(state: GalleryState.Overview) {

    // Slide, expand and fade run together on both enter and exit. The grid below is shown whether
    // or not the peers panel is visible.
    AnimatedVisibility(
        visible = state.showPeers,
        enter =
            slideInVertically() +
                expandVertically() +
                fadeIn(),
        exit =
            slideOutVertically() +
                shrinkVertically() +
                fadeOut(),
    ) { state.overViewContent() }

    RecordGrid(state.self, state.records, state.dsState) { record -> overViewDirectoryClick(state, record) }
}
