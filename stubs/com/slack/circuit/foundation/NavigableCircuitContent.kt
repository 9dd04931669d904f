// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.slack.circuit.backstack.SaveableBackStack
import com.slack.circuit.retained.LocalRetainedStateStore
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.ui.Ui

/**
 * Shows the top entry of [backStack]: its presenter's state in its Ui, framed by the decorator.
 * Presenter and Ui are made once per entry, and the entry's retained values are in scope.
 */
@Composable
fun NavigableCircuitContent(
    navigator: Navigator,
    backStack: SaveableBackStack,
    decoratorFactory: NavDecorator.Factory,
) {
    val circuit = checkNotNull(LocalCircuit.current) { "NavigableCircuitContent needs CircuitCompositionLocals" }
    val decorator = remember(decoratorFactory) { decoratorFactory.create() }
    val context = remember { CircuitContext() }
    val record = backStack.top
    decorator.Decorate {
        key(record) {
            val screen = record.screen
            val presenter = remember(navigator) {
                checkNotNull(circuit.presenter(screen, navigator, context)) { "No presenter for $screen" }
            }
            val ui = remember {
                @Suppress("UNCHECKED_CAST")
                checkNotNull(circuit.ui(screen, context)) { "No Ui for $screen" } as Ui<CircuitUiState>
            }
            CompositionLocalProvider(LocalRetainedStateStore provides record.retained) {
                ui.Content(presenter.present(), Modifier)
            }
        }
    }
}
