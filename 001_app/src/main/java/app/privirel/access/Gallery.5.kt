package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.cloud_download_24px
import quarolin.composeapp.generated.resources.devices_24px
import quarolin.composeapp.generated.resources.devices_off_24px
import quarolin.composeapp.generated.resources.downloading_24px
import quarolin.composeapp.generated.resources.file_save_24px
import quarolin.composeapp.generated.resources.info_24px
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import org.jetbrains.compose.resources.painterResource

@Composable
fun LoadingView() {
    // The box fills its parent so the spinner stays centred in the whole available area.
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
    state: DownloadRequest,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The title uses "record" only for exactly one; zero and larger counts read "records". Tapping
    // outside and the Dismiss button both call onDismiss, so a cancelled download needs no
    // separate handling.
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
            Text("Download ${formatHumanReadable(state.records.size)} ${if (state.records.size != 1) "records" else "record"}?")
        },
        text = {
            Text("Please be advised due to the nature of the Direct Access feature, the entirety of the exported data must be stored on-device *before* it can be inspected.\nThis may impact performance, slow down the usage of your device, and impact your available storage space.\nThis app does not delete the exported data after it is inspected but rather allows the operating system to manage its disk consumption as needed.")
        },
    )
}

@Composable
fun InfoModal(info: RecordInfo, onDismiss: () -> Unit) {
    // The confirm button and tapping outside both only dismiss, which makes this dialog read-only.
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
            Text("ID #${info.id}\nSize: ${formatHumanReadable(info.size)}\nType: ${info.type.getDetails()}")
        }
    )
}

@Composable
private fun MainViewTitle(galleryState: GalleryState) {
    val state = galleryState;
    // The title is held to one unwrapped line with an ellipsis, so a long directory or record name
    // cannot grow the bar. Other states fall back to the app name.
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
private fun MainViewDevicesIcon(state: GalleryState) {
    // The cast throws ClassCastException for any state other than Overview, so callers must check
    // the state before showing this icon.
    Icon(
        painter = painterResource(if ((state as GalleryState.Overview).showPeers) Res.drawable.devices_off_24px else Res.drawable.devices_24px),
        contentDescription = "Devices list"
    )
}

@Composable
private fun MainViewDownloadsIcon(state: GalleryState) {
    // Only an exact count of zero shows the idle icon; a null count also fails the comparison and
    // shows the downloading icon.
    val icon =
        if (state.activeRequests?.toInt() == 0) Res.drawable.cloud_download_24px else Res.drawable.downloading_24px

    Icon(
        painter = painterResource(icon),
        contentDescription = "Downloads",
    )
}
