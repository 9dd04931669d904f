/*
 * Draws the reset screen as a single fixed text line, bound to ResetScreen through Circuit's
 * app-scoped code generation.
 */
package app.privirel.access

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.codegen.annotations.CircuitInject
import dev.zacsweers.metro.AppScope

@CircuitInject(ResetScreen::class, AppScope::class)
@Composable
fun ResetView(state: ResetState, modifier: Modifier) {
	Text("Standby...")
}
