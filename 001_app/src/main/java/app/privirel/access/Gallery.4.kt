package app.privirel.access

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.privirel.access.device.FileOpener
import com.slack.circuit.retained.rememberRetained

@Composable
fun DetailDropdownMenu(
    state: GalleryState.Detail,
    fileOpener: FileOpener,
    onInfoClick: () -> Unit
) {
    // rememberRetained keeps the open/closed flag across configuration changes, so a rotation does
    // not silently close an open menu.
    val expanded = rememberRetained { mutableStateOf(false) }
    Box(modifier = Modifier.padding(16.dp)) {
        // TODO exit after delete!;
        IconButton(onClick = { expanded.value = !expanded.value }) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "More",
                tint = Color.White,
            )
        }
        // Tapping outside the menu or pressing back closes it through onDismissRequest.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) {
            DropdownMenuItem(
                text = { Text("Show info") },
                onClick = { onInfoClick() },
                leadingIcon = { Icon(Icons.Default.Info, "") },
            )
            // ACTION_ATTACH_DATA lets another app take the photo, for example as a wallpaper or
            // contact picture. The authority must match a FileProvider authority, or no content
            // URI can be built for the path.
            DropdownMenuItem(
                text = { Text("Use this photo as") },
                onClick = { fileOpener.openManagedFile(path = state.mediaObjectPath, intentAction = Intent.ACTION_ATTACH_DATA, fileProviderAuthority = "app.privirel.open", checkPresence = false) },
                leadingIcon = { Icon(Icons.Default.AddPhotoAlternate, "") },
            )
            Spacer(modifier = Modifier.height(10.dp))
            DropdownMenuItem(
                text = { Text("Share") },
                onClick = {
                    fileOpener.openManagedFile(
                        path = state.mediaObjectPath,
                        intentAction = Intent.ACTION_SEND,
                        intentExtras = Bundle().apply {
                            // EXTRA_TEXT travels next to the shared file as a caption; receiving
                            // apps may ignore it.
                            putString(Intent.EXTRA_TEXT, "Sent from privirel")
                        },
                    )
                },
                leadingIcon = { Icon(Icons.Default.Share, "") },
            )
            Spacer(modifier = Modifier.height(10.dp))
            // This item only forwards the id through the event sink, and the actual deletion
            // happens there.
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = { state.eventSink(DeleteMediaObjectId(state.mediaObjectId)) },
                leadingIcon = { Icon(Icons.Default.Delete, "") },
            )
        }
    }
}

/**
 * Static notice only: it offers no retry and does not check connectivity itself.
 */
@Composable
fun SetupView() {
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = "First time setup", fontWeight = FontWeight.SemiBold)
        Text("Please connect to the internet to complete the first-time setup.")
    }
}
