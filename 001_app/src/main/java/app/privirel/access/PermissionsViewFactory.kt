/*
 * Supplies Circuit with the UI for PermissionsScreen, drawing PermissionsView from its
 * PermissionsState, and is injected into the app-scoped set of UI factories.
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
class PermissionsViewFactory : Ui.Factory {
	/**
	 * Returning null for any other screen lets Circuit ask the other factories in the set.
	 */
	override fun create(screen: Screen, context: CircuitContext): Ui<*>? = when (screen) {
		PermissionsScreen -> ui<PermissionsState> { state, modifier ->
			PermissionsView(state, modifier)
		}

		else -> null
	}
}
