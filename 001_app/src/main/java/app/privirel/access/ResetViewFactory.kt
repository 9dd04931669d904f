/*
 * Supplies the reset screen's UI to Circuit, joining the app-scope set of factories and drawing
 * each ResetState with ResetView.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import com.slack.circuit.runtime.ui.ui
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Inject

@Inject
@ContributesIntoSet(AppScope::class)
class ResetViewFactory : Ui.Factory {
    /**
     * Null for any other screen lets other factories answer.
     */
    override fun create(screen: Screen, context: CircuitContext): Ui<*>? = when (screen) {
        ResetScreen -> ui<ResetState> { state, modifier -> ResetView(state, modifier) }
        else -> null
    }
}
