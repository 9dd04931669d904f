package app.privirel.access.repo

import app.privirel.access.db.ListRequests
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow decorator that emits the number of active requests. */
private class CountActiveRequestsFlow(
    private val source: Flow<List<ListRequests>>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect wraps the new downstream in a fresh collector, so every subscriber gets its
        // own mapping of the source.
        source.collect(CountActiveRequestsCollector(collector))
    }
}
