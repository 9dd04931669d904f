/*
 * Converts each emitted list of saved records into media view items, all resolved against the same
 * recordDir and installation.self. The list keeps its order and length.
 */
package app.privirel.access

import app.privirel.access.db.Installation
import app.privirel.access.db.RecordWithSaved
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

class MediaListCollector(
    private val downstream: FlowCollector<List<ViewRecord.Media>>,
    private val installation: Installation,
    private val recordDir: File
) : FlowCollector<List<RecordWithSaved>> {
    override suspend fun emit(value: List<RecordWithSaved>) {
        downstream.emit(value.map {
            ViewRecord.Media.fromRecord(installation.self, it, recordDir)
        })
    }
}
