/*
 * Adapts the assisted ResetPresenter.Factory into a Circuit Presenter.Factory. It is contributed
 * to the app-scope set of presenter factories, where Circuit can look it up for each screen.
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

/**
* @see ResetPresenter
*/
@Inject
@ContributesIntoSet(scope = AppScope::class)
@Origin(ResetPresenter::class)
public class ResetPresenterFactory(
    private val factory: ResetPresenter.Factory,
) : Presenter.Factory {
    /**
     * Handles only ResetScreen, and the context is ignored. A null result tells the caller that
     * this factory does not handle the screen.
     */
    override fun create(
        screen: Screen,
        navigator: Navigator,
        context: CircuitContext,
    ): Presenter<*>? = if (screen == ResetScreen) factory.create(navigator) else null
}
