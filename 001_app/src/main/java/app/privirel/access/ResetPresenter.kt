/*
 * Presents the reset screen: on first composition it starts the installation repository's reset in
 * a coroutine and logs the count it returns. When that job ends, it sends the navigator back to a
 * fresh gallery overview root. The state it returns carries no data.
 */
package app.privirel.access

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.privirel.access.repo.InstallationRepository
import com.diamondedge.logging.logging
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.internal.rememberStableCoroutineScope
import com.slack.circuit.runtime.presenter.Presenter
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Assisted
import dev.zacsweers.metro.AssistedFactory
import dev.zacsweers.metro.AssistedInject
import kotlinx.coroutines.launch

@AssistedInject
class ResetPresenter(
    @Assisted val navigator: Navigator,
    val installationRepo: InstallationRepository
) : Presenter<ResetState> {
    /**
     * Ties the assisted factory to ResetScreen. The navigator is supplied per screen, while the
     * repository is injected from the app scope.
     */
    @CircuitInject(ResetScreen::class, AppScope::class)
    @AssistedFactory
    fun interface Factory {
        fun create(navigator: Navigator): ResetPresenter
    }

    @Composable
    override fun present(): ResetState {
        val scope = rememberStableCoroutineScope()
        // Keyed on Unit, so the reset starts once when the presenter enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            val job = scope.launch {
                log.info { "initiating reset..." }
                val cnt = installationRepo.reset()
                log.info { "reset cnt: $cnt" }
            }
            // Return to the gallery once the reset has finished, whatever its outcome
            job.invokeOnCompletion {
                // resetRoot replaces the whole back stack, so the user cannot go back into the
                // reset screen.
                navigator.resetRoot(GalleryScreen.Overview())
            }
        }
        // Returned at once, so the UI shows the same object for the whole time the reset runs.
        return ResetState
    }

    companion object {
        private val log = logging()
    }

}
