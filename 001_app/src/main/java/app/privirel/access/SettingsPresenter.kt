/*
 * Turns repository streams for this installation, its links and its link requests into a settings
 * state for the UI. Until the installation is known only a loading state is returned. After that,
 * UI events update retained local state or start coroutines on a shared scope. A retained mutex
 * keeps rename requests from overlapping.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.privirel.access.repo.InstallationRepository

import com.diamondedge.logging.logging
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.retained.collectAsRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.internal.rememberStableCoroutineScope
import com.slack.circuit.runtime.presenter.Presenter

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Assisted
import dev.zacsweers.metro.AssistedFactory
import dev.zacsweers.metro.AssistedInject

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@AssistedInject
class SettingsPresenter(
    @Assisted val navigator: Navigator,
    val installationRepo: InstallationRepository,
) : Presenter<SettingsState> {
    @Composable
    override fun present(): SettingsState {
        val scope = rememberStableCoroutineScope()
        val snackbar = rememberRetained { SnackbarHostState() }
        // Seeded with selfOne() as its initial value, so the first composition can already have
        // the installation instead of null. That lets it skip the loading state.
        val installation by rememberRetained { installationRepo.self() }
            .collectAsRetainedState(installationRepo.selfOne())
        // Until this installation is known only a loading state can be shown
        val self = installation ?: return SettingsState.Loading(snackbar, navigator::pop)
        val links by rememberRetained { installationRepo.listLinks() }
            .collectAsRetainedState(emptyList())
        val ilr by rememberRetained { installationRepo.createLinkRequests() }
            .collectAsRetainedState(null)
        // The MutableState object itself is kept so that linkDevice can be given it. The delegate
        // below is used for reads and writes during composition.
        val peerCodeState = rememberRetained { mutableStateOf("") }
        var peerCode by peerCodeState
        val editingState = rememberRetained { mutableStateOf(false) }
        val editing by editingState
        val mutex = rememberRetained { Mutex() }
        // Every event is handled in this lambda. Link stores the entered code before launching, so
        // the state already shows it while the coroutine runs.
        return SettingsState.Data(self, ilr, links, peerCode, editing, snackbar, navigator::pop) { event ->
            when (event) {
                is SettingsEvent.Link -> {
                    peerCode = event.code
                    scope.launch { linkDevice(event, snackbar, peerCodeState) }
                }

                SettingsEvent.ToggleEdit -> editingState.value = !editing
                // Only one save may run at a time; further requests are dropped while the lock is held
                is SettingsEvent.SaveEdit ->
                    if (mutex.tryLock())
                        // invokeOnCompletion also runs when the job fails or is cancelled, so the
                        // mutex is released in every case.
                        scope.launch { renameDevice(event, snackbar, editingState) }
                            .invokeOnCompletion { mutex.unlock() }

                is SettingsEvent.Logout -> navigator.resetRoot(ResetScreen)
            }
        }
    }

    @CircuitInject(SettingsScreen::class, AppScope::class)
    @AssistedFactory
    fun interface Factory {
        /**
         * Only the navigator is passed per creation. The repository comes from the dependency
         * graph.
         */
        fun create(navigator: Navigator): SettingsPresenter
    }

    companion object {
        private val log = logging()
    }
}
