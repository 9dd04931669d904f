package app.privirel.access.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * The drawable's painter drawn in one colour, for places that take a Painter but no tint.
 */
@Composable
fun rememberTintedPainter(drawable: DrawableResource, color: Color): Painter {
    val painter = painterResource(drawable)
    // Rebuilt only when the painter or the colour changes, so recomposition reuses the same
    // filter.
    return remember(painter, color) { TintedPainter(painter, color) }
}

private class TintedPainter(private val painter: Painter, color: Color) : Painter() {
    private val filter = ColorFilter.tint(color)

    override val intrinsicSize: Size get() = painter.intrinsicSize

    override fun DrawScope.onDraw() {
        // Always draws the wrapped painter with the tint filter, at the size this painter is
        // given.
        with(painter) { draw(size, colorFilter = filter) }
    }
}
