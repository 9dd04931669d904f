/*
 * Maps each emitted saved record, or null, to a media view item whose local file sits in the
 * presenter's downloads directory. Null passes through unchanged.
 */
package app.privirel.access

import app.privirel.access.db.Installation
import app.privirel.access.db.RecordWithSaved
import java.io.File
import kotlin.text.substringAfterLast
import kotlinx.coroutines.flow.FlowCollector

class MediaCollector(
    private val downstream: FlowCollector<ViewRecord.Media?>,
    private val presenter: MainPresenter,
    private val installation: Installation
) : FlowCollector<RecordWithSaved?> {
    override suspend fun emit(value: RecordWithSaved?) {
        downstream.emit(value?.let {
            ViewRecord.Media.fromRecord(
                installation.self, it,
                File(presenter.fileOpener.downloadsDir, it.path.substringAfterLast('/'))
            )
        })
    }
}
