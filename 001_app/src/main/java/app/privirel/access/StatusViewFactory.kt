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
class StatusViewFactory : Ui.Factory {
    override fun create(screen: Screen, context: CircuitContext): Ui<*>? = when (screen) {
        // StatusScreen is matched by equality, not by type, unlike GalleryScreen in the main
        // factories.
        StatusScreen -> ui<StatusState> { state, modifier -> StatusView(state, modifier) }
        else -> null
    }
}
