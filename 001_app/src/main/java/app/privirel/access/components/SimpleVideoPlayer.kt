/*
 * Plays one media source, with a video area you tap to play or pause and a bottom bar showing
 * position, a seek slider and duration. A single remembered player state is shared by the opening
 * effect, the surface, the click handler and the slider, so every part reads and drives the same
 * playback. The slider writes its position into that state while dragging and seeks only when the
 * drag ends.
 */
package app.privirel.access.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.privirel.access.cornflowerBlue
import io.github.kdroidfilter.composemediaplayer.VideoPlayerSurface
import io.github.kdroidfilter.composemediaplayer.rememberVideoPlayerState

@Composable
fun SimpleVideoPlayer(
    modifier: Modifier,
    file: String
) {

    // The state is remembered across recompositions, so redrawing the UI does not recreate the
    // player or restart playback.
    val playerState = rememberVideoPlayerState()

    // Keyed on file, so a later change to file opens the new one.
    LaunchedEffect(file) {
        playerState.openUri(file)
        // The error is checked right after openUri returns; it is printed and then cleared.
        playerState.error?.let {
            println("Error detected: $it")
            playerState.clearError()
        }
    }

    Column(modifier = modifier) {
        // weight(1f) gives the video all the height the control row below does not use.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .clickable {
                    // Tapping anywhere on the video area pauses if it is playing, otherwise plays.
                    if (playerState.isPlaying) playerState.pause() else playerState.play()
                },
            contentAlignment = Alignment.Center
        ) {
            VideoPlayerSurface(
                playerState = playerState,
                modifier = Modifier.fillMaxSize()
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = playerState.positionText,
                style = MaterialTheme.typography.bodySmall,
            )

            // One colors object is passed to both the slider and its custom track so they share
            // the same palette.
            val colors = SliderDefaults.colors(
                thumbColor = Color.Transparent,
                activeTrackColor = cornflowerBlue,
                activeTickColor = Color.Transparent,
                inactiveTrackColor = lightGray,
            )

            // While dragging, only sliderPos and userDragging change; seekTo runs once, in
            // onValueChangeFinished, with the final value. sliderPos uses the 0..1000 scale set by
            // valueRange, so releasing at the middle passes 500 to seekTo. With steps = 0 the
            // slider moves continuously.
            Slider(
                value = playerState.sliderPos,
                onValueChange = {
                    playerState.sliderPos = it
                    playerState.userDragging = true
                    println("Position changed: $it")
                },
                modifier = Modifier.weight(1f),
                onValueChangeFinished = {
                    playerState.userDragging = false
                    playerState.seekTo(playerState.sliderPos)
                    println("Position finalized: ${playerState.sliderPos}")
                },
                steps = 0,
                colors = colors,
                thumb = {
                    CustomSliderThumb()
                },
                track = { sliderState ->
                    SliderDefaults.Track(
                        colors = colors,
                        sliderState = sliderState,
                        thumbTrackGapSize = 0.dp
                    )
                },
                valueRange = 0f..1000f
            )

            Text(
                text = playerState.durationText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Fill of the thumb's outer circle.
 */
val blue: Color = Color(0xFF0A1752)
val lightGray: Color = Color(0xFFBCBCBC)

@Composable
private fun CustomSliderThumb() {
    // A 20dp blue circle with a centered 10dp white circle forms a ring 5dp wide around a white
    // dot.
    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .size(20.dp)
            .background(blue, shape = CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(Color.White, shape = CircleShape)
        )
    }
}
