/*
 * Checks every listed record marked saved against a file of the same name in recordDir. When that
 * file is gone, it logs a warning and deletes the saved row through the repository.
 */
package app.privirel.access.repo

import app.privirel.access.db.RecordWithSaved
import java.io.File

/**
 * Handles the imperative `onEach` logic for listRecords.
 */
internal class ListRecordsOnEachItem(
    private val recordDir: File,
    private val repository: RecordRepository,
) {
    suspend operator fun invoke(list: List<RecordWithSaved>) {
        list.forEach { item ->
            RecordRepository.log.i { "list-records: $item" }
            if (item.saved) {
                // Ensure saved record still exists
                val recordFile = File(recordDir, item.name)
                // Unsaved items are only logged. A saved item whose file still exists is left as
                // it is.
                if (!recordFile.exists()) {
                    RecordRepository.log.w { "list-records - invalid savedRecord: ${item.name} (${item.id})" }
                    repository.removeSavedRecord(item.id)
                }
            }
        }
    }
}
