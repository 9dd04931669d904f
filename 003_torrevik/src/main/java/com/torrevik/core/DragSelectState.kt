package com.torrevik.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Selection of a drag-select grid. Items are toggled only while [inSelectionMode]; leaving the
 * mode clears [selected]. Both are snapshot state, so reading them in composition observes them.
 */
@Stable
class DragSelectState<T> {
    /**
     * Only the methods below can change these, which keeps the selection empty outside selection
     * mode.
     */
    var inSelectionMode: Boolean by mutableStateOf(false)
        private set

    /** Selected items, in the order they were selected. */
    var selected: List<T> by mutableStateOf(emptyList())
        private set

    /** Enters selection mode, or leaves it as [disableSelectionMode] does. */
    fun toggleSelectionMode() {
        if (inSelectionMode) disableSelectionMode() else inSelectionMode = true
    }

    /** Leaves selection mode and clears the selection. */
    fun disableSelectionMode() {
        inSelectionMode = false
        selected = emptyList()
    }

    /** Adds [item] to the selection or removes it; does nothing outside selection mode. */
    internal fun toggle(item: T) {
        if (!inSelectionMode) return
        // Items are compared by equals. An item already present is removed rather than added, so
        // the list never holds duplicates.
        selected = if (item in selected) selected - item else selected + item
    }
}

/**
 * There are no keys, so the state survives recomposition but not leaving the composition.
 */
@Composable
fun <T> rememberDragSelectState(): DragSelectState<T> = remember { DragSelectState() }
