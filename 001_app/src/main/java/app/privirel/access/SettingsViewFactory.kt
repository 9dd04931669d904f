/*
 * Registers a Circuit UI factory into the app-scoped set, so that SettingsScreen is drawn by
 * SettingsView.
 */
package app.privirel.access

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Inject

@Inject
@ContributesIntoSet(AppScope::class)
class SettingsViewFactory : Ui.Factory {
  /**
   * Returns null for any other screen, which lets Circuit try the other factories in the set.
   */
  override fun create(screen: Screen, context: CircuitContext): Ui<*>? =
    if (screen == SettingsScreen) {
      object : Ui<SettingsState> {
        @Composable override fun Content(state: SettingsState, modifier: Modifier) {
          SettingsView(state = state, modifier = modifier)
        }
      }
    } else null
}
