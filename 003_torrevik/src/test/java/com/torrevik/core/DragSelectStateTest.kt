/*
 * Exercises DragSelectState's mode switching and item toggling directly, without any composition.
 */
package com.torrevik.core

import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Nested
import org.junit.jupiter.api.Test

class DragSelectStateTest {
    /**
     * Under JUnit's default per-method lifecycle each test, including nested ones, gets a fresh
     * instance, so every test starts out of selection mode with nothing selected.
     */
    private val state = DragSelectState<String>()

    @Nested
    inner class SelectionMode {
        @Test
        fun `toggling enters and then leaves the mode`() {
            state.toggleSelectionMode()
            assertTrue(state.inSelectionMode)
            state.toggleSelectionMode()
            assertFalse(state.inSelectionMode)
        }

        @Test
        fun `leaving by toggle or by disable clears the selection`() {
            state.toggleSelectionMode()
            state.toggle("a")
            // Leaving by toggle goes through disableSelectionMode, which empties the selection.
            state.toggleSelectionMode()
            assertEquals(emptyList(), state.selected)

            state.toggleSelectionMode()
            state.toggle("b")
            state.disableSelectionMode()
            assertFalse(state.inSelectionMode)
            assertEquals(emptyList(), state.selected)
        }
    }

    @Nested
    inner class Toggling {
        @Test
        fun `items toggle in and out, in selection order`() {
            state.toggleSelectionMode()
            // The second "a" removes it again, so only b and c remain, in the order they were
            // added.
            listOf("a", "b", "c", "a").forEach(state::toggle)
            assertEquals(listOf("b", "c"), state.selected)
        }

        @Test
        fun `outside selection mode nothing is selected`() {
            // toggle is internal and reachable from this module; outside selection mode it returns
            // early.
            state.toggle("a")
            assertEquals(emptyList(), state.selected)
        }
    }
}
