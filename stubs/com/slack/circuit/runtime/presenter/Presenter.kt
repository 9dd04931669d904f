// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime.presenter

import androidx.compose.runtime.Composable
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.Screen

/** Produces the state of one screen, recomposed like any composable. */
interface Presenter<UiState : CircuitUiState> {
    @Composable
    fun present(): UiState

    /** Returns the presenter for [screen], or null to let the next factory answer. */
    fun interface Factory {
        fun create(screen: Screen, navigator: Navigator, context: CircuitContext): Presenter<*>?
    }
}
