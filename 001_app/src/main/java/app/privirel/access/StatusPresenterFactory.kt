/*
 * Lets Circuit build a StatusPresenter only for StatusScreen, returning null otherwise so other
 * contributed factories can claim the screen.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.Origin

@Inject
@ContributesIntoSet(AppScope::class)
@Origin(StatusPresenter::class)
class StatusPresenterFactory(private val factory: StatusPresenter.Factory) : Presenter.Factory {
    override fun create(
        screen: Screen,
        navigator: Navigator,
        context: CircuitContext
    ): Presenter<*>? =
        when (screen) {
            // The navigator is the only assisted argument; the repository is injected.
            StatusScreen -> factory.create(navigator)
            else -> null
        }
}
