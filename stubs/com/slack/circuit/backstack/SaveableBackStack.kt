// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.backstack

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.slack.circuit.retained.RetainedStateStore
import com.slack.circuit.runtime.screen.Screen

/**
 * The screens from root to top. It is never empty: popping stops at the root. Each entry owns the
 * retained values of its screen; they go when the entry leaves the stack.
 */
class SaveableBackStack internal constructor(root: Screen) {
    internal inner class Record(val screen: Screen) {
        val retained = RetainedStateStore { top !== this }
    }

    private var records by mutableStateOf(listOf(Record(root)))

    internal val top: Record get() = records.last()

    internal fun push(screen: Screen) {
        records = records + Record(screen)
    }

    /** Removes and returns the top entry, or returns null when only the root is left. */
    internal fun pop(): Record? {
        val current = records
        if (current.size < 2) return null
        records = current.dropLast(1)
        return current.last()
    }

    internal fun reset(root: Screen) {
        records = listOf(Record(root))
    }
}

/** A back stack starting at [root], kept across recompositions (not across restarts). */
@Composable
fun rememberSaveableBackStack(root: Screen): SaveableBackStack = remember { SaveableBackStack(root) }
