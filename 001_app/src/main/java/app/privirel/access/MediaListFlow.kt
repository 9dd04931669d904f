/*
 * Exposes a flow of record lists as a flow of media lists. Each collect collects upstream through
 * a MediaListCollector, which translates every list before passing it to the caller's collector.
 */
package app.privirel.access

import app.privirel.access.db.Installation
import app.privirel.access.db.RecordWithSaved
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaListFlow(
    private val upstream: Flow<List<RecordWithSaved>>,
    private val installation: Installation,
    private val recordDir: File
) : Flow<List<ViewRecord.Media>> {
    override suspend fun collect(collector: FlowCollector<List<ViewRecord.Media>>) {
        upstream.collect(MediaListCollector(collector, installation, recordDir))
    }
}
