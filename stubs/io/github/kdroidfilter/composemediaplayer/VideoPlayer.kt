// Stand-in for ComposeMediaPlayer (not served here): only what this app calls. It decodes no
// video: it keeps the player state and shows a dark surface with the file name.
package io.github.kdroidfilter.composemediaplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import java.io.File

/** Player state. Nothing is decoded, so time stays at 00:00 and no error is ever set. */
@Stable
class VideoPlayerState internal constructor() {
    internal var uri by mutableStateOf<String?>(null)
        private set

    var error by mutableStateOf<String?>(null)
        private set

    var isPlaying by mutableStateOf(false)
        private set

    /** Position on the 0..1000 scale of the seek slider. */
    var sliderPos by mutableFloatStateOf(0f)

    /** True while the user drags the seek slider. */
    var userDragging by mutableStateOf(false)

    val positionText: String get() = "00:00"

    val durationText: String get() = "00:00"

    fun openUri(uri: String) {
        this.uri = uri
        isPlaying = false
        sliderPos = 0f
    }

    fun play() {
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    /** Moves to [value] on the 0..1000 slider scale. */
    fun seekTo(value: Float) {
        sliderPos = value
    }

    fun clearError() {
        error = null
    }
}

@Composable
fun rememberVideoPlayerState(): VideoPlayerState = remember { VideoPlayerState() }

/** A dark box with the opened file's name where a video frame would be. */
@Composable
fun VideoPlayerSurface(playerState: VideoPlayerState, modifier: Modifier = Modifier) {
    Box(modifier.background(Color(0xFF111111)), contentAlignment = Alignment.Center) {
        BasicText(
            text = playerState.uri?.let { File(it).name }.orEmpty(),
            style = TextStyle(color = Color.White),
        )
    }
}
