/*
 * Adapts a flow of optional saved records into a flow of optional media items. Each collect starts
 * a new upstream collection through a new MediaCollector.
 */
package app.privirel.access

import app.privirel.access.db.Installation
import app.privirel.access.db.RecordWithSaved
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaFlow(
    private val upstream: Flow<RecordWithSaved?>,
    private val presenter: MainPresenter,
    private val installation: Installation
) : Flow<ViewRecord.Media?> {
    override suspend fun collect(collector: FlowCollector<ViewRecord.Media?>) {
        upstream.collect(MediaCollector(collector, presenter, installation))
    }
}
