package app.privirel.access.repo

import app.privirel.access.db.ListRequests
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that emits the count of active requests.
 */
internal class CountActiveRequestsCollector<T>(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so a non-list value fails here with ClassCastException and a list
        // of other elements fails later at the count.
        val list = value as List<ListRequests>
        // A request is active while saved plus failed has not reached count, e.g. count 5, saved
        // 3, failed 1 is active.
        val activeCount = list.count { it.count != it.saved + it.failed }
        downstream.emit(activeCount)
    }
}
