/*
 * Renders the app's root UI: it turns on verbose logging, then inside a Material theme builds a
 * saveable back stack rooted at GalleryScreen.Overview and a navigator over it. Within
 * CircuitCompositionLocals it shows that stack through NavigableCircuitContent, using a gesture
 * back decoration that pops the same navigator. The navigator must exist before the decoration
 * factory is built.
 */
package app.privirel.access

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.diamondedge.logging.KmLogging
import com.diamondedge.logging.LogLevel
import com.slack.circuit.backstack.rememberSaveableBackStack
import com.slack.circuit.foundation.Circuit
import com.slack.circuit.foundation.CircuitCompositionLocals
import com.slack.circuit.foundation.NavigableCircuitContent
import com.slack.circuit.foundation.rememberCircuitNavigator
import com.slack.circuitx.gesturenavigation.GestureNavigationDecorationFactory
import dev.zacsweers.metro.Inject

@Inject
@Composable
@Preview
internal fun App(
    circuit: Circuit,
) {
    // This runs in the composable body, so it resets the global log level every time App
    // recomposes.
    KmLogging.setLogLevel(LogLevel.Verbose)
    MaterialTheme {
        // Create a saveable back stack which survives config change and process death
        val backStack = rememberSaveableBackStack(root = GalleryScreen.Overview())

        // Create a navigator that wraps the back stack
        val navigator = rememberCircuitNavigator(backStack, onRootPop = { println("EXIT") })

        // Render the UI using NavigableCircuitContent
        CircuitCompositionLocals(circuit) {
            // Keyed on navigator so the factory is rebuilt only when the navigator instance
            // changes, keeping the back callback bound to the current navigator.
            val factory = remember(navigator) {
                GestureNavigationDecorationFactory(onBackInvoked = navigator::pop)
            }
            NavigableCircuitContent(navigator = navigator, backStack = backStack, decoratorFactory = factory)
        }
    }
}
