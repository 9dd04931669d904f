package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.arrow_upload_progress_24px
import quarolin.composeapp.generated.resources.cancel_24px
import quarolin.composeapp.generated.resources.cloud_done_24px
import quarolin.composeapp.generated.resources.image_24px
import quarolin.composeapp.generated.resources.movie_24px
import quarolin.composeapp.generated.resources.offline_pin_24px
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.privirel.access.components.rememberTintedPainter
import coil3.compose.AsyncImage
import org.jetbrains.compose.resources.painterResource

// Draws a record's thumbnail, its status icon and its name.
@Composable
fun RecordItem(
    self: Boolean,
    record: ViewRecord
) {
    // Children stack in declaration order, so the image sits beneath the status icon and the name.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        println("record: $record")

        // A failed load falls back to the tinted movie icon, and the failure is only printed. The
        // Darken tint of 20% black keeps the white icon and text readable over bright thumbnails.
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

        // Status icons appear only on media records, and not when self is set. The chain shows at
        // most one icon, by precedence saved, synced, failed, requested, so a record that is both
        // saved and synced shows only the offline pin. A record with none of these flags shows no
        // icon.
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

        // The name is cut to one line at bottom-left, and the larger end padding keeps it off the
        // right edge.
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
