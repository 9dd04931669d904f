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
 * Answers every gallery screen (overview, directory and detail, of this device or a peer).
 */
@Inject
@ContributesIntoSet(AppScope::class)
@Origin(MainPresenter::class)
class MainPresenterFactory(private val factory: MainPresenter.Factory) : Presenter.Factory {
    /**
     * Returns null for any screen other than GalleryScreen, so Circuit moves on to the next
     * factory in the set.
     */
    override fun create(
        screen: Screen,
        navigator: Navigator,
        context: CircuitContext
    ): Presenter<*>? =
        when (screen) {
            is GalleryScreen -> factory.create(screen, navigator)
            else -> null
        }
}
