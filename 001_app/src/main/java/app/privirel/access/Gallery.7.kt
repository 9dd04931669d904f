package app.privirel.access

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.torrevik.core.DragSelectState
import com.torrevik.grid.LazyDragSelectGridScope
import kotlin.uuid.Uuid

@Composable
private fun mainViewContent(
    state: GalleryState,
    innerPadding: PaddingValues,
) {
    Column(
        modifier = Modifier.padding(innerPadding).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        when (state) {
            is GalleryState.Overview -> OverView(state)
            is GalleryState.Directory -> DirectoryView(state)
            is GalleryState.Detail -> DetailView(state)
            is GalleryState.Setup -> SetupView()
            is GalleryState.Loading -> LoadingView()
        }
    }
}

@Composable
private fun <T : ViewRecord> recordGridContent(
    dsState: DragSelectState<T>,
    onClick: (T) -> Unit,
    self: Boolean,
    grid: LazyDragSelectGridScope,
) {
    grid.items(
        key = { it.id },
        itemContent = { record ->
            // Plain clicks are ignored while a drag selection is active
            val onClickAction = remember(dsState, onClick, record) {
                {
                    // The mode is read when the click fires, not when the lambda is remembered, so
                    // the cached lambda always sees the current selection mode without being
                    // rebuilt.
                    if (!dsState.inSelectionMode) {
                        onClick(record)
                    }
                }
            }
            SelectableItem(
                item = record,
                modifier = Modifier.clickable(onClick = onClickAction),
            ) {
                RecordItem(
                    self = self,
                    record = record,
                )

            }
        },
    )
}

private fun openMediaRecord(state: GalleryState.Directory, record: ViewRecord.Media) {
    state.eventSink(GalleryEvent.Directory.View(record))
}

/**
 * A null id is passed through unchanged in the event.
 */
private fun selectPeer(state: GalleryState.Overview, id: Uuid?) {
    state.eventSink(GalleryEvent.Overview.SelectPeer(id))
}

private fun openDirectoryRecord(state: GalleryState.Overview, record: ViewRecord.Directory) {
    state.eventSink(GalleryEvent.Overview.Open(record))
}
