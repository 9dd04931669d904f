/*
 * Produces the status screen's UI state by collecting the repository's request list and splitting
 * it into active and finished requests. Both lists are rebuilt whenever a new list arrives, and
 * user events go back through the state's event sink.
 */
package app.privirel.access

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import app.privirel.access.repo.RecordRepository
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.retained.collectAsRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Assisted
import dev.zacsweers.metro.AssistedFactory
import dev.zacsweers.metro.AssistedInject

@AssistedInject
class StatusPresenter(
    @Assisted private val navigator: Navigator,
    private val recordRepo: RecordRepository,
) : Presenter<StatusState> {
    @Composable
    override fun present(): StatusState {
        // The flow is created once and kept across recomposition and configuration changes. An
        // empty list stands in until the first emission.
        val requests by rememberRetained { recordRepo.listRequests() }.collectAsRetainedState(emptyList())
        // A request stays active until every record is either saved or failed.
        val activeRequests = rememberRetained(requests) {
            requests.filter { it.count != it.saved + it.failed }
        }
        // Same test as above, negated, so each request lands in exactly one list. Example: count
        // 5, saved 3, failed 2 is inactive; count 5, saved 3, failed 1 stays active.
        val inactiveRequests = rememberRetained(requests) {
            requests.filter { it.count == it.saved + it.failed }
        }

        return StatusState(activeRequests, inactiveRequests) { event ->
            when (event) {
                // Back is the only event and simply leaves the screen.
                StatusEvent.Back -> navigator.pop()
            }
        }
    }

    @AssistedFactory
    @CircuitInject(StatusScreen::class, AppScope::class)
    fun interface Factory {
        fun create(navigator: Navigator): StatusPresenter
    }
}
