package app.privirel.access

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.privirel.access.device.createFileOpener
import java.io.File
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Main gallery screen: a top app bar whose actions depend on the current
 * gallery state, a snackbar host for directories and the state's content.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun MainView(
    state: GalleryState,
) = PrivirelTheme {
    // The scaffold padding is passed on to the state's content so it is not drawn under the top
    // app bar.
    Scaffold(
            modifier = Modifier
                    .fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {
                        val selfId = if (state.popable && state is GalleryState.Setup) state.self_id else null
                        val record = if (state.popable && state is GalleryState.Detail) state.record else null
                        if (selfId != null) {
                            // Only a popable Setup state reaches here; self_id must have at least
                            // 16 characters, or substring throws. Only the first 16 are shown
                            // after the hash symbol.
                            Text(text = stringResource(Res.string.symbol_hash) + selfId.substring(0, 16))
                        } else if (record != null) {
                            Text(text = buildFilename(record))
                        } else {
                            // Non-popable Setup and Detail states fall through to here and get the
                            // generic gallery title.
                            when (state) {
                                is GalleryState.Directory -> {
                                    // With filterPins set the title reads "# pins"; with no pins
                                    // filter and a null filterTag it reads "# tags".
                                    // animateContentSize smooths the width change when the filter
                                    // switches.
                                    Text(
                                        text = if (state.filterPins) listOf(
                                            "#", "pins"
                                        ).joinToString(separator = " ") else listOf(
                                            "#", "tag" + (state.filterTag?.let { listOf(" ", it) }?.joinToString(separator = ", ") ?: "s")
                                        ).joinToString(separator = " "),
                                        modifier = Modifier.animateContentSize()
                                    )
                                }

                                is GalleryState.Downloads -> {
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The logo height is converted from 16.sp to dp, so it
                                        // scales with the user's font size like the text beside
                                        // it.
                                        PrivirelLogo().invoke(
                                                height = with(LocalDensity.current) { 16.sp.toDp() },
                                                tint = Color.White
                                        )

                                        // The spacer keeps an 8 dp gap between the logo and the
                                        // downloads label.
                                        Spacer(Modifier.width(8.dp))
                                        Text(stringResource(Res.string.txt_downloads))
                                    }
                                }

                                else -> {
                                    Text(stringResource(Res.string.title_gallery))
                                }
                            }
                        }
                    },
                    navigationIcon = {
                        if (state.popable) {
                            // The back button appears only when the state is popable. The same
                            // flag also decides whether Setup and Detail show their specific
                            // titles.
                            IconButton(onClick = { state.eventSink(GalleryEvent.Common.Back) }) {
                                Icon(
                                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                        contentDescription = null,
                                )
                            }
                        }
                    },
                    actions = {
                        val fileOpener = createFileOpener()

                        if (state is GalleryState.Directory && !state.self) {
                            // The download action appears only in selection mode and stays
                            // disabled until at least one item is selected.
                            if (state.dsState.inSelectionMode) {
                                IconButton(
                                        enabled = state.dsState.selected.isNotEmpty(),
                                        onClick = { state.eventSink(GalleryEvent.Directory.Download) }
                                ) {
                                    Icon(
                                        painter = painterResource(Res.drawable.ic_file_download),
                                        contentDescription = null
                                    )
                                }
                            }

                            // The selection toggle is shown only for another peer's directory,
                            // never for the self directory.
                            IconButton(onClick = { state.dsState.toggleSelectionMode() }) {
                                Icon(
                                    painter = painterResource(Res.drawable.ic_pick_shapes),
                                    contentDescription = null
                                )
                            }
                        }

                        if (state is GalleryState.Detail && (state.record.saved || state.self)) {
                            // Sharing is offered only for a record that is saved or belongs to
                            // self. record.file is cast to File, so a non-File value throws
                            // ClassCastException on click.
                            IconButton(onClick = {
                                fileOpener.shareFile(state.record.file as File)
                            }) {
                                Icon(
                                    Icons.Filled.Share,
                                    contentDescription = null
                                )
                            }
                        }

                        if (state is GalleryState.Overview) {
                            IconButton(onClick = { state.eventSink(GalleryEvent.Overview.TogglePeers) }) {
                                // Zero peers shows Cancel, exactly one shows a plain Check, and
                                // two or more show a Check with the count as a badge.
                                when (state.peerCount) {
                                    0 -> Icon(
                                        imageVector = Icons.Filled.Cancel,
                                        contentDescription = null
                                    )

                                    else -> {
                                        if (state.peerCount == 1) {
                                            Icon(
                                                imageVector = Icons.Filled.Check,
                                                contentDescription = null
                                            )
                                        } else {
                                            BadgedBox(badge = { Badge { Text("${state.peerCount}") } }) {
                                                Icon(
                                                    imageVector = Icons.Filled.Check,
                                                    contentDescription = null
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (state is GalleryState.Overview || state is GalleryState.Directory) {
                            IconButton(onClick = { state.eventSink(GalleryEvent.Common.OpenDownloads) }) {
                                // A downloads count of zero shows an "off" icon with no badge; any
                                // other value is shown as a badge over the icon.
                                when (state.downloads) {
                                    0 -> if (state is GalleryState.Detail) {
                                        Icon(
                                            painter = painterResource(Res.drawable.ic_file_download_off),
                                            contentDescription = null
                                        )
                                    } else {
                                        Icon(
                                            painter = painterResource(Res.drawable.ic_folder_off),
                                            contentDescription = null
                                        )
                                    }

                                    else -> BadgedBox(badge = { Badge { Text("${state.downloads}") } }) {
                                        if (state is GalleryState.Detail) {
                                            Icon(
                                                painter = painterResource(Res.drawable.ic_file_download),
                                                contentDescription = null
                                            )
                                        } else {
                                            Icon(
                                                painter = painterResource(Res.drawable.ic_folder),
                                                contentDescription = null
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        if (state !is GalleryState.Setup) {
                            // Setup gets neither a settings button nor a menu. Detail gets its
                            // dropdown, which shares the same fileOpener; all other states get a
                            // settings button.
                            if (state is GalleryState.Detail) {
                                DetailDropdownMenu(
                                    state = state,
                                    fileOpener = fileOpener,
                                    onInfoClick = { state.eventSink(GalleryEvent.Detail.ViewInfo) }
                                )
                            } else {
                                IconButton(onClick = { state.eventSink(GalleryEvent.Common.Settings) }) {
                                    Icon(
                                        imageVector = Icons.Filled.Settings,
                                        contentDescription = null
                                    )
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = CornflowerBlue,
                            navigationIconContentColor = Color.White,
                            titleContentColor = Color.White,
                            actionIconContentColor = Color.White
                    )
                )
            },
            snackbarHost = {
                if (state is GalleryState.Directory) {
                    // Only the Directory state provides a snackbar host, so snackbars shown from
                    // other states have nowhere to appear.
                    SnackbarHost(hostState = state.snackbarHost)
                }
            }
    ) { innerPadding ->
        state.Content(modifier = Modifier.padding(innerPadding))
    }
}
