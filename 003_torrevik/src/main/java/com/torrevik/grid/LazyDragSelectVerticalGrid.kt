package com.torrevik.grid

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import com.torrevik.core.DragSelectState

/**
 * A [LazyVerticalGrid] over [items] whose selection lives in [state]. In selection mode a click on
 * an item toggles it, and a press-and-drag toggles every item the pointer passes over, each once
 * per drag. Out of selection mode clicks go to the item's own modifier.
 *
 * [content] is expected to call [LazyDragSelectGridScope.items] once: the grid maps a layout index
 * back to `items[index]`.
 */
@Composable
fun <T> LazyDragSelectVerticalGrid(
    columns: GridCells,
    items: List<T>,
    state: DragSelectState<T>,
    modifier: Modifier = Modifier,
    content: LazyDragSelectGridScope<T>.() -> Unit,
) {
    val gridState = rememberLazyGridState()
    // Keyed on state, so a different DragSelectState gets a scope that toggles it.
    val itemScope = remember(state) { LazyDragSelectGridItemScope(state) }
    // The drag handler exists only in selection mode. Entering or leaving the mode changes the
    // modifier chain.
    LazyVerticalGrid(
        columns = columns,
        modifier = if (state.inSelectionMode) modifier.dragToggle(state, gridState, items) else modifier,
        state = gridState,
    ) { LazyDragSelectGridScope(items, itemScope, this).content() }
}

class LazyDragSelectGridScope<T> internal constructor(
    private val gridItems: List<T>,
    private val itemScope: LazyDragSelectGridItemScope<T>,
    private val lazyScope: LazyGridScope,
) {
    /** One grid cell per item of the grid, keyed by [key] when given. */
    fun items(
        key: ((item: T) -> Any)? = null,
        itemContent: @Composable LazyDragSelectGridItemScope<T>.(item: T) -> Unit,
    ) = lazyScope.items(gridItems, key = key) { item -> itemScope.itemContent(item) }
}

class LazyDragSelectGridItemScope<T> internal constructor(private val state: DragSelectState<T>) {
    /**
     * Wraps [content] in a square cell; in selection mode a click toggles [item] instead of
     * reaching [modifier], and a selected item is framed.
     */
    @Composable
    fun SelectableItem(item: T, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
        // toggleable also exposes the toggle state in the cell's semantics.
        val toggle = if (!state.inSelectionMode) Modifier else
            Modifier.toggleable(value = item in state.selected, onValueChange = { state.toggle(item) })
        // The toggle is the inner modifier, so it sees the click first and consumes it.
        Box(modifier.aspectRatio(1f).then(toggle)) {
            content()
            // Drawn after content, so the frame sits on top of it.
            if (state.inSelectionMode && item in state.selected) {
                Box(Modifier.matchParentSize().border(4.dp, SelectedFrame))
            }
        }
    }
}

private val SelectedFrame = Color(0xff0a84ff)

private fun <T> Modifier.dragToggle(state: DragSelectState<T>, gridState: LazyGridState, items: List<T>) =
    pointerInput(state, gridState, items) {
        awaitEachGesture {
            // Items' clickables may have consumed the press already.
            val down = awaitFirstDown(requireUnconsumed = false)
            // Consuming past the slop cancels the item's click.
            val slop = awaitTouchSlopOrCancellation(down.id) { change, _ -> change.consume() }
                ?: return@awaitEachGesture
            // Indices already toggled in this drag. Passing back over a cell does not toggle it
            // again.
            val visited = mutableSetOf<Int>()
            fun toggleAt(position: Offset) {
                val index = gridState.indexAt(position) ?: return
                // An index with no entry in items is skipped, but it still counts as visited.
                if (visited.add(index)) items.getOrNull(index)?.let(state::toggle)
            }
            // drag reports only later moves, so the press point and the slop point are toggled
            // here. If both lie in one cell, visited toggles it once.
            toggleAt(down.position)
            toggleAt(slop.position)
            drag(slop.id) { change ->
                change.consume()
                toggleAt(change.position)
            }
        }
    }

/**
 * Only visible cells are searched, so a point in a gap gives null. The point is rounded first, and
 * contains excludes the right and bottom edges: a 100×100 cell at (0,0) holds (99,99) but not
 * (100,0).
 */
private fun LazyGridState.indexAt(position: Offset): Int? =
    layoutInfo.visibleItemsInfo.firstOrNull { IntRect(it.offset, it.size).contains(position.round()) }?.index
