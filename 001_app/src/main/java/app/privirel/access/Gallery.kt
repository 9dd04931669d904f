/*
 * Renders the gallery screen from a GalleryState and reports user actions back through
 * state.eventSink as GalleryEvent values. MainView builds a Scaffold whose top bar, snackbar host
 * and body each branch on the state subtype, and mainViewContent picks one view for Overview,
 * Directory, Detail, Setup or Loading. Overview and Directory both draw their records with
 * RecordGrid, a drag-select grid in which plain taps are dropped while selection mode is on. A tap
 * in Overview opens a directory, a tap in Directory views a media record, and Detail shows that
 * record as a zoomable image or a video. Dialogs confirm a download or list a record's details,
 * and they close only when a later state no longer carries their data.
 */
package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.arrow_upload_progress_24px
import quarolin.composeapp.generated.resources.cancel_24px
import quarolin.composeapp.generated.resources.cloud_done_24px
import quarolin.composeapp.generated.resources.image_24px
import quarolin.composeapp.generated.resources.movie_24px
import quarolin.composeapp.generated.resources.offline_pin_24px
import quarolin.composeapp.generated.resources.cloud_download_24px
import quarolin.composeapp.generated.resources.devices_24px
import quarolin.composeapp.generated.resources.devices_off_24px
import quarolin.composeapp.generated.resources.downloading_24px
import quarolin.composeapp.generated.resources.file_save_24px
import quarolin.composeapp.generated.resources.info_24px
import quarolin.composeapp.generated.resources.select_check_box_24px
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.ContentScale
import app.privirel.access.components.SimpleVideoPlayer
import coil3.compose.SubcomposeAsyncImage
import me.saket.telephoto.zoomable.rememberZoomableState
import me.saket.telephoto.zoomable.zoomable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import app.privirel.access.components.rememberTintedPainter
import coil3.compose.AsyncImage
import org.jetbrains.compose.resources.painterResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontWeight
import app.privirel.access.device.FileOpener
import com.slack.circuit.retained.rememberRetained
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import app.privirel.access.device.createFileOpener
import java.util.Locale
import org.jetbrains.compose.resources.stringResource
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import com.torrevik.grid.LazyDragSelectGridScope
import kotlin.uuid.Uuid
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import app.privirel.access.components.Dropdown
import app.privirel.access.device.platform
import coil3.compose.AsyncImagePainter

/**
 * The annotation registers this composable as the UI for GalleryScreen in AppScope. It only lays
 * out the Scaffold, and each slot is filled by a helper that reads the same state, so every slot
 * changes together when a new state arrives.
 */
@CircuitInject(GalleryScreen::class, AppScope::class)
@Composable
fun MainView(state: GalleryState, modifier: Modifier) =
    Scaffold(
        modifier = modifier,
        topBar = { mainViewTopBar(state) },
        snackbarHost = { state.mainViewSnackbarHost() },
    ) { innerPadding -> mainViewContent(state, innerPadding) }

/**
 * Generic over the record subtype so that onClick receives the concrete type, Media or Directory,
 * without a cast. GridCells.Adaptive(128.dp) fits as many columns of at least 128dp as the width
 * allows and shares the rest among them, so a 400dp width gives 3 columns of about 133dp.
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
) { recordGridContent(dsState, onClick, self, this) }

/**
 * Because openMediaRecord takes ViewRecord.Media, this call only compiles if the directory's
 * records and dsState are typed as Media.
 */
@Composable
fun DirectoryView(state: GalleryState.Directory) {

    println("dir recomp")

    // The dialog stays on screen for as long as download is non-null. Both callbacks only send
    // events, so the dialog goes away only when a later state has download set back to null.
    state.download?.also { download ->
        DownloadModal(
            request = download,
            onDismiss = { state.eventSink(GalleryEvent.Directory.DismissDownload) },
            onConfirm = { state.eventSink(GalleryEvent.Directory.ConfirmDownload) },
        )
    }

    // self is passed down so that RecordItem can hide sync status icons for the user's own
    // records.
    RecordGrid(state.self, state.records, state.dsState) { record -> openMediaRecord(state, record) }
}

@Composable
fun OverView(state: GalleryState.Overview) {

    // The peer picker slides, expands and fades in above the grid when showPeers becomes true.
    // Expanding and shrinking resize its slot, so the grid below moves with it instead of jumping.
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
    ) { overViewContent(state) }

    // A tap here opens the directory rather than a media item, because openDirectoryRecord sends
    // an Overview.Open event.
    RecordGrid(state.self, state.records, state.dsState) { record -> openDirectoryRecord(state, record) }
}

@Composable
fun DetailView(state: GalleryState.Detail) {
    // Copying info into a local lets the null check below smart-cast it to non-null.
    val info = state.info
    if (info != null) {
        // The callback is remembered against state, so InfoModal gets the same lambda across
        // recompositions until a new state object arrives.
        val onDismiss = remember(state) { { state.eventSink(GalleryEvent.Detail.DismissInfo) } }
        InfoModal(info, onDismiss)
    }
    // The record's media type picks the viewer: Image goes to the zoomable image and Video goes to
    // the player.
    when (state.record.type) {
        MediaType.Image -> MediaViewer(state)
        MediaType.Video -> VideoViewer(state)
    }
}

@Composable
fun VideoViewer(state: GalleryState.Detail) {
    // The player is handed the file as a string built with toString, and it fills the whole
    // content area.
    SimpleVideoPlayer(
        modifier = Modifier.fillMaxSize(),
        file = state.record.file.toString())
}

// Shows the record as a zoomable image.
@Composable
fun MediaViewer(state: GalleryState.Detail) {
    // The model is the record's file itself, so the full file is loaded here and not the thumbnail
    // that RecordItem uses.
    val file = state.record.file
    // The zoomable state is remembered, so zoom and pan persist across recompositions of this
    // viewer.
    val zoomableState = rememberZoomableState()
    val modifier = Modifier.fillMaxSize().zoomable(zoomableState)
    // A spinner fills the loading slot while Coil decodes. A failure is only printed, so the
    // spinner slot gives way to an empty area. ContentScale.Fit keeps the whole image visible
    // inside the zoomable area.
    SubcomposeAsyncImage(
        model = file,
        contentDescription = "",
        modifier = modifier,
        loading = {
            CircularProgressIndicator()
        },
        onSuccess = { },
        onError = {
            println("Failed to load ${state.record.file}: ${it.result.throwable}")
        },
        contentScale = ContentScale.Fit)
}

// Draws a record's thumbnail, its status icon and its name.
@Composable
fun RecordItem(
    self: Boolean,
    record: ViewRecord
) {
    // Children are placed one by one inside the Box: the thumbnail fills it, the status icon sits
    // at the top end and the name sits at the bottom start.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        println("record: $record")

        // The placeholder image icon shows while the thumbnail loads, and a cornflowerBlue-tinted
        // movie icon replaces any thumbnail that fails to load. The filter blends 20% black in
        // Darken mode, which dims the picture under the white icon and name.
        AsyncImage(
            model = record.thumb,
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            placeholder = painterResource(Res.drawable.image_24px),
            error = rememberTintedPainter(Res.drawable.movie_24px, cornflowerBlue),

            onLoading = { state -> },
            onSuccess = { state -> },
            onError = { state -> println("error loading $record: ${state.result.throwable}") },

            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(Color.Black.copy(alpha = 0.2f), BlendMode.Darken)
        )

        // Status is drawn only for media that is not self. The else-if order sets precedence as
        // saved, then synced, then failed, then requested. For example, a record that is both
        // synced and failed shows the cloud-done icon, and a record with none of these flags shows
        // no icon.
        if (record is ViewRecord.Media && !self) {
            if (record.saved) {
                Icon(
                    painter = painterResource(Res.drawable.offline_pin_24px),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp),
                    tint = Color.White
                )
            } else if (record.synced) {
                Icon(
                    painter = painterResource(Res.drawable.cloud_done_24px),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp),
                    tint = Color.White
                )
            } else if (record.failed) {
                Icon(
                    painter = painterResource(Res.drawable.cancel_24px),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp),
                    tint = Color.White
                )
            } else if (record.requested) {
                Icon(
                    painter = painterResource(Res.drawable.arrow_upload_progress_24px),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp),
                    tint = Color.White
                )
            }
        }

        // The name is cut to one line. The extra 8dp at the end keeps it off the right edge of the
        // cell.
        Text(
            text = record.name,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = 2.dp,
                    top = 0.dp,
                    end = 8.dp,
                    bottom = 2.dp,
                ),
            color = Color.White,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
    }

}

@Composable
fun DetailDropdownMenu(
    state: GalleryState.Detail,
    fileOpener: FileOpener,
    onInfoClick: () -> Unit
) {
    // rememberRetained keeps the open flag beyond plain recomposition, so the menu's expanded
    // state survives the cases Circuit retains, such as a configuration change.
    val expanded = rememberRetained { mutableStateOf(false) }
    Box {
        // The button flips the flag through the read and write helpers, so a second tap closes a
        // menu that is already open.
        IconButton(onClick = { setDetailDropdownMenuExpanded(expanded, !detailDropdownMenuExpanded(expanded)) }) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "More",
                tint = Color.White,
            )
        }
        // Tapping outside the menu only closes it and sends no event.
        DropdownMenu(
            expanded = detailDropdownMenuExpanded(expanded),
            onDismissRequest = { setDetailDropdownMenuExpanded(expanded, false) },
        ) {
            // Choosing Info first closes the menu and then runs the caller's onInfoClick. This way
            // the info dialog does not open underneath a menu that is still showing.
            detailDropdownMenuContent(
                onInfoClick = {
                    setDetailDropdownMenuExpanded(expanded, false)
                    onInfoClick()
                },
                fileOpener = fileOpener,
                state = state,
            )
        }
    }
}

@Composable
fun SetupView() {
    // The setup view is fixed text with no actions; the top bar for Setup likewise shows no
    // trailing menu.
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = "First time setup", fontWeight = FontWeight.SemiBold)
        Text("Please connect to the internet to complete the first-time setup.")
    }
}

@Composable
fun LoadingView() {
    // The loading view centers a single indeterminate spinner in the whole content area.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

@Composable
fun DownloadModal(
    request: DownloadRequest,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside the dialog and pressing Dismiss both call onDismiss. The title turns the
    // count into a plural with thousands grouping: 1 gives "Download 1 record?", 1234 gives
    // "Download 1,234 records?", and 0 gives "Download 0 records?".
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            Button(onClick = { onConfirm() }) {
                Text("Proceed")
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }) {
                Text("Dismiss")
            }
        },
        icon = {
            Icon(
                painter = painterResource(Res.drawable.file_save_24px),
                contentDescription = "Download record"
            )
        },
        title = {
            Text("Download ${formatHumanReadable(request.records.size)} ${if (request.records.size != 1) "records" else "record"}?")
        },
        text = {
            Text("Please be advised due to the nature of the Direct Access feature, the entirety of the exported data must be stored on-device *before* it can be inspected.\nThis may impact performance, slow down the usage of your device, and impact your available storage space.\nThis app does not delete the exported data after it is inspected but rather allows the operating system to manage its disk consumption as needed.")
        },
    )
}

@Composable
fun InfoModal(info: RecordInfo, onDismiss: () -> Unit) {
    // The dialog has only a confirm button, labelled Dismiss, so every way of leaving it,
    // including tapping outside, calls onDismiss.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            Button(onClick = {onDismiss()}) {
                Text("Dismiss")
            }
        },
        dismissButton = null,
        icon = {
            Icon(
                painter = painterResource(Res.drawable.info_24px),
                contentDescription = "Details"
            )
        },
        title = {
            Text("Details for \"${info.name}\"")
        },
        text = {
            infoDetails(info)
        }
    )
}

@Composable
private fun MainViewTitle(state: GalleryState) {
    // The title shows the directory name for Directory, the record name for Detail, and a fixed
    // title for every other state. It is cut to one line with an ellipsis.
    Text(
        text = when (state) {
            is GalleryState.Directory -> state.name
            is GalleryState.Detail -> state.record.name
            else -> "Access Anywhere"
        },
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

// Only shown while the gallery is in the overview state.
@Composable
private fun MainViewDevicesIcon(state: GalleryState.Overview) {
    // The icon swaps on showPeers: devices_off while the peer picker is visible and devices while
    // it is hidden.
    Icon(
        painter = painterResource(if (state.showPeers) Res.drawable.devices_off_24px else Res.drawable.devices_24px),
        contentDescription = "Devices list"
    )
}

@Composable
private fun MainViewDownloadsIcon(state: GalleryState) {
    // An activeRequests of 0 shows the idle cloud-download icon, and any other value shows the
    // downloading icon.
    val icon =
        if (state.activeRequests == 0) Res.drawable.cloud_download_24px else Res.drawable.downloading_24px

    Icon(
        painter = painterResource(icon),
        contentDescription = "Downloads",
    )
}

/**
 * The gallery's top app bar, whose actions depend on the current gallery state.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun mainViewTopBar(state: GalleryState) {
    TopAppBar(
        title = { MainViewTitle(state) },
        navigationIcon = {
            if (state.popable) {
                // The back button appears only when the state is popable.
                IconButton(onClick = { state.eventSink(GalleryEvent.Common.Back) }) {
                    ComposableSingletonsGallery.backIcon()
                }
            }
        },
        actions = {
            val fileOpener = createFileOpener()

            if (state is GalleryState.Directory && !state.self) {
                // Selection tools appear only for a directory that is not self. The download
                // button is shown only in selection mode and stays disabled until at least one
                // item is selected.
                if (state.dsState.inSelectionMode) {
                    IconButton(
                            enabled = state.dsState.selected.isNotEmpty(),
                            onClick = { state.eventSink(GalleryEvent.Directory.Download) }
                    ) {
                        ComposableSingletonsGallery.downloadIcon()
                    }
                }

                // This button toggles selection mode on the shared dsState, and its icon shows the
                // checked box while selection mode is on.
                IconButton(onClick = { state.dsState.toggleSelectionMode() }) {
                    if (state.dsState.inSelectionMode) {
                        Icon(
                            painter = painterResource(Res.drawable.select_check_box_24px),
                            contentDescription = "Toggle selection"
                        )
                    } else {
                        ComposableSingletonsGallery.selectIcon()
                    }
                }
            }

            if (state is GalleryState.Detail && (state.record.saved || state.self)) {
                // Sharing is offered only for a record that is saved or belongs to
                // self.
                IconButton(onClick = {
                    fileOpener.shareFile(state.record.file)
                }) {
                    ComposableSingletonsGallery.shareIcon()
                }
            }

            if (state is GalleryState.Overview) {
                // The peer toggle exists only in Overview and sends TogglePeers. Its icon follows
                // state.showPeers.
                IconButton(onClick = { state.eventSink(GalleryEvent.Overview.TogglePeers) }) {
                    MainViewDevicesIcon(state)
                }
            }

            if (state is GalleryState.Overview || state is GalleryState.Directory) {
                // The downloads button appears for Overview and Directory only, so Detail, Setup
                // and Loading have no downloads button.
                IconButton(onClick = { state.eventSink(GalleryEvent.Common.OpenDownloads) }) {
                    MainViewDownloadsIcon(state)
                }
            }

            if (state !is GalleryState.Setup) {
                // Every state except Setup gets a trailing control, Loading included. Detail gets
                // its dropdown and every other state gets a settings button.
                if (state is GalleryState.Detail) {
                    DetailDropdownMenu(
                        state = state,
                        fileOpener = fileOpener,
                        onInfoClick = { state.eventSink(GalleryEvent.Detail.ViewInfo) }
                    )
                } else {
                    // This button sends Common.Settings.
                    IconButton(onClick = { state.eventSink(GalleryEvent.Common.Settings) }) {
                        ComposableSingletonsGallery.menuIcon()
                    }
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
                containerColor = cornflowerBlue,
                navigationIconContentColor = Color.White,
                titleContentColor = Color.White,
                actionIconContentColor = Color.White
        )
    )
}

@Composable
private fun GalleryState.mainViewSnackbarHost() {
    // Only Directory gets a SnackbarHost, so snackbars can appear only while a directory is open.
    if (this is GalleryState.Directory) {
        SnackbarHost(hostState = snackbarHost)
    }
}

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
        // Each of the five state subtypes maps to exactly one view, placed below the top bar
        // inside the Scaffold's padding.
        when (state) {
            is GalleryState.Overview -> OverView(state)
            is GalleryState.Directory -> DirectoryView(state)
            is GalleryState.Detail -> DetailView(state)
            is GalleryState.Setup -> SetupView()
            is GalleryState.Loading -> LoadingView()
        }
    }
}

/**
 * Items are keyed by record id, so item state and selection follow a record when the list changes.
 * The lazy grid rejects two records that share an id.
 */
private fun <T : ViewRecord> recordGridContent(
    dsState: DragSelectState<T>,
    onClick: (T) -> Unit,
    self: Boolean,
    grid: LazyDragSelectGridScope<T>,
) {
    // Each cell is wrapped in SelectableItem, which takes part in drag selection, while the
    // clickable modifier handles plain taps.
    grid.items(
        key = { it.id },
        itemContent = { record ->
            // Plain clicks are ignored while a drag selection is active
            val onClickAction = remember(dsState, onClick, record) {
                {
                    // The selection mode is checked when the tap happens, not when the lambda is
                    // created, so a change of mode takes effect without rebuilding the lambda.
                    if (!dsState.inSelectionMode) {
                        onClick(record)
                    }
                }
            }
            SelectableItem(
                item = record,
                modifier = Modifier.clickable(onClick = onClickAction),
            ) {
                // The same self flag is passed to every cell of the grid.
                RecordItem(
                    self = self,
                    record = record,
                )

            }
        },
    )
}

/**
 * This wrapper turns a media tap into a Directory.View event carrying the record.
 */
private fun openMediaRecord(state: GalleryState.Directory, record: ViewRecord.Media) {
    state.eventSink(GalleryEvent.Directory.View(record))
}

/**
 * id is nullable, so SelectPeer may carry null when the dropdown reports no choice.
 */
private fun selectPeer(state: GalleryState.Overview, id: Uuid?) {
    state.eventSink(GalleryEvent.Overview.SelectPeer(id))
}

/**
 * This wrapper turns a directory tap into an Overview.Open event.
 */
private fun openDirectoryRecord(state: GalleryState.Overview, record: ViewRecord.Directory) {
    state.eventSink(GalleryEvent.Overview.Open(record))
}

@Composable
private fun AnimatedVisibilityScope.overViewContent(state: GalleryState.Overview) {
    Column {
        // The linking hint is shown only when exactly one peer is listed. With 0 or 2 or more
        // peers, only the dropdown appears.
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
        // passed to selectPeer.
        Dropdown(state.peers, state.linkId) { selectPeer(state, it) }
    }
}

/**
 * This helper only logs a successful detail-image load.
 */
private fun mediaViewerLoadSuccess(success: AsyncImagePainter.State.Success) {
    println("detail-img - success: $success")
}

/**
 * This helper logs the failed file and then sends Back, so a detail image that cannot load returns
 * to the previous screen.
 */
private fun mediaViewerLoadError(state: GalleryState.Detail, error: AsyncImagePainter.State.Error) {
    println("detail-img [${state.record.file}] - err: $error")
    state.eventSink(GalleryEvent.Common.Back)
}

/**
 * This handler for the loading state does nothing.
 */
private fun recordItemLoading(loading: AsyncImagePainter.State.Loading) {
}

/**
 * This handler for the success state does nothing.
 */
private fun recordItemSuccess(success: AsyncImagePainter.State.Success) {
}

/**
 * This helper logs the thumbnail that failed, not the full file.
 */
private fun recordItemError(
    record: ViewRecord,
    error: AsyncImagePainter.State.Error,
) {
    println("record-img [${record.thumb}] - err: $error")
}

@Composable
private fun ColumnScope.detailDropdownMenuContent(
    onInfoClick: () -> Unit,
    fileOpener: FileOpener,
    state: GalleryState.Detail,
) {
    // Info is listed on every platform.
    DropdownMenuItem(
        text = { Text("Info") },
        onClick = onInfoClick,
        leadingIcon = { Icon(Icons.Outlined.Info, null) },
    )

    // View and Edit appear only on mobile.
    if (platform.isMobile()) {
        // View and Edit both act on the record's file through the same FileOpener that the top bar
        // uses for sharing.
        DropdownMenuItem(
            text = { Text("View") },
            onClick = { fileOpener.viewFile(state.record.file) },
            leadingIcon = { Icon(Icons.Outlined.Visibility, null) },
        )

        DropdownMenuItem(
            text = { Text("Edit") },
            onClick = { fileOpener.editFile(state.record.file) },
            leadingIcon = { Icon(Icons.Outlined.Edit, null) },
        )
    }
}

/**
 * Reads the menu's open flag.
 */
private fun detailDropdownMenuExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

/**
 * Writes the menu's open flag; any change triggers recomposition of the readers of this state.
 */
private fun setDetailDropdownMenuExpanded(
    expanded: MutableState<Boolean>,
    value: Boolean,
) {
    expanded.value = value
}

/**
 * A count with its thousands grouped, e.g. 1234 -> "1,234".
 */
fun formatHumanReadable(count: Int): String = String.format(Locale.ROOT, "%,d", count)

@Composable
private fun downloadConfirmButton(
    onConfirm: () -> Unit
) {
    // This text button, labelled Download, simply forwards the tap to onConfirm.
    TextButton(onClick = onConfirm) {
        Text("Download")
    }
}

@Composable
private fun downloadDismissButton(
    onDismiss: () -> Unit
) {
    // This text button, labelled Cancel, simply forwards the tap to onDismiss.
    TextButton(onClick = onDismiss) {
        Text("Cancel")
    }
}

@Composable
private fun downloadRequestText(
    request: DownloadRequest
) {
    // The raw size is printed without grouping and always with "files", so 1234 gives "Request
    // 1234 files from the device?" and 1 gives "Request 1 files".
    Text("Request ${request.records.size} files from the device?")
}

@Composable
private fun infoDismissButton(
    onDismiss: () -> Unit
) {
    // This text button, labelled Close, forwards the tap to onDismiss.
    TextButton(onClick = onDismiss) {
        Text("Close")
    }
}

@Composable
private fun infoNameText(
    info: RecordInfo
) {
    // Shows the record name as plain unstyled text.
    Text(info.name)
}

@Composable
private fun infoDetails(
    info: RecordInfo
) {
    Column {
        // The text builds four sections: a bold label, then the value on its own line, with a
        // blank line between sections. For example, it reads "Path", the path, a blank line,
        // "Size", the size, and so on through "Device".
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("Path\n")
                }
                append(info.path)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("\n\nSize\n")
                }
                append(info.size)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("\n\nCreated at\n")
                }
                append(info.cre)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("\n\nDevice\n")
                }
                append(info.device)
            }
        )
    }
}
