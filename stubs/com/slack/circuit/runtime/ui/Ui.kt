// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.Screen

/** Shows the state of one screen. */
interface Ui<UiState : CircuitUiState> {
    @Composable
    fun Content(state: UiState, modifier: Modifier)

    /** Returns the Ui for [screen], or null to let the next factory answer. */
    fun interface Factory {
        fun create(screen: Screen, context: CircuitContext): Ui<*>?
    }
}

/** Builds a [Ui] from a composable lambda. */
fun <UiState : CircuitUiState> ui(
    content: @Composable (state: UiState, modifier: Modifier) -> Unit,
): Ui<UiState> = object : Ui<UiState> {
    @Composable
    override fun Content(state: UiState, modifier: Modifier) {
        content(state, modifier)
    }
}
