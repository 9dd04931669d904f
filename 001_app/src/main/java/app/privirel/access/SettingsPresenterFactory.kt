/*
 * Metro contributes this factory into the app-scoped set of Circuit presenter factories, where it
 * builds a SettingsPresenter bound to the current navigator.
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
@Origin(SettingsPresenter::class)
class SettingsPresenterFactory(
    private val factory: SettingsPresenter.Factory,
) : Presenter.Factory {
    /**
     * Matches only SettingsScreen; null tells Circuit to try the other factories, and the context
     * argument is not used.
     */
    override fun create(
        screen: Screen,
        navigator: Navigator,
        context: CircuitContext
    ): Presenter<*>? =
        if (screen == SettingsScreen) factory.create(navigator) else null
}
