/*
 * Turns each emitted list of request rows into the number of rows whose count differs from saved
 * plus failed, and forwards that number downstream.
 */
package app.privirel.access.repo

import app.privirel.access.db.ListRequests
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that emits the count of active requests.
 */
internal class CountActiveRequestsCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<List<ListRequests>> {
    override suspend fun emit(value: List<ListRequests>) {
        val activeCount = value.count { it.count != it.saved + it.failed }
        downstream.emit(activeCount)
    }
}
