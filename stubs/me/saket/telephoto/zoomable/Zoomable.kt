// Stand-in for Saket Narayan's telephoto zoomable (not served here): only what this app calls.
package me.saket.telephoto.zoomable

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import kotlin.math.pow

private const val MaxScale = 8f
private const val ZoomPerScrollStep = 1.2f

/** Zoom level and pan of one zoomable element; 1x with no pan at first. */
@Stable
class ZoomableState internal constructor() {
    internal var scale by mutableFloatStateOf(1f)
        private set
    internal var offset by mutableStateOf(Offset.Zero)
        private set

    /** Zooms by [factor] (between 1x and 8x), keeping the point under [centroid] in place. */
    internal fun zoomBy(factor: Float, centroid: Offset, size: IntSize) {
        val newScale = (scale * factor).coerceIn(1f, MaxScale)
        val applied = newScale / scale
        scale = newScale
        offset = clamp(centroid - (centroid - offset) * applied, size)
    }

    internal fun panBy(pan: Offset, size: IntSize) {
        offset = clamp(offset + pan, size)
    }

    /** Keeps the zoomed content covering the whole element, with no empty border. */
    private fun clamp(value: Offset, size: IntSize) = Offset(
        value.x.coerceIn(size.width * (1 - scale), 0f),
        value.y.coerceIn(size.height * (1 - scale), 0f),
    )
}

@Composable
fun rememberZoomableState(): ZoomableState = remember { ZoomableState() }

/**
 * Zooms the element with the mouse wheel (around the pointer) or a pinch, and pans it by dragging
 * while zoomed in.
 */
fun Modifier.zoomable(state: ZoomableState): Modifier = this
    .clipToBounds()
    .pointerInput(state) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                if (event.type != PointerEventType.Scroll) continue
                val change = event.changes.first()
                state.zoomBy(ZoomPerScrollStep.pow(-change.scrollDelta.y), change.position, size)
                change.consume()
            }
        }
    }
    .pointerInput(state) {
        // There is no double-click zoom here, unlike telephoto, which zooms on double click by
        // default.
        detectTransformGestures { centroid, pan, zoom, _ ->
            state.zoomBy(zoom, centroid, size)
            state.panBy(pan, size)
        }
    }
    .graphicsLayer {
        transformOrigin = TransformOrigin(0f, 0f)
        scaleX = state.scale
        scaleY = state.scale
        translationX = state.offset.x
        translationY = state.offset.y
    }
