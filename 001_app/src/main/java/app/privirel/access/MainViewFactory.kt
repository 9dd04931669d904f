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
class MainViewFactory : Ui.Factory {
    /**
     * Null for anything but GalleryScreen, which leaves other screens to the other Ui factories in
     * the set.
     */
    override fun create(screen: Screen, context: CircuitContext): Ui<*>? = when (screen) {
        is GalleryScreen -> ui<GalleryState> { state, modifier -> MainView(state, modifier) }
        else -> null
    }
}
