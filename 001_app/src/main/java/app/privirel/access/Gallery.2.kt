package app.privirel.access

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.privirel.access.components.SimpleVideoPlayer
import coil3.compose.SubcomposeAsyncImage
import me.saket.telephoto.zoomable.rememberZoomableState
import me.saket.telephoto.zoomable.zoomable

@Composable
fun DetailView(state: GalleryState.Detail) {
    val info = state.info
    // The info modal is composed alongside the viewer, not instead of it.
    if (info != null) {
        // Keyed on state so the dismiss lambda is rebuilt only when the state object changes, not
        // on every recomposition.
        val onDismiss = remember(state) { { state.eventSink(GalleryEvent.Detail.DismissInfo) } }
        InfoModal(info, onDismiss)
    }
    when (state.record.type) {
        MediaType.Image -> MediaViewer(state)
        MediaType.Video -> VideoViewer(state)
    }
}

@Composable
fun VideoViewer(state: GalleryState.Detail) {
    SimpleVideoPlayer(
        modifier = Modifier.fillMaxSize(),
        url = state.record.file.toString())
}

// Shows the record as a zoomable image.
@Composable
fun MediaViewer(state: GalleryState.Detail) {
    val file = state.record.file
    // Remembered so the zoom and pan level survive recomposition of this viewer.
    val zoomableState = rememberZoomableState()
    val modifier = Modifier.fillMaxSize().zoomable(zoomableState)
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
