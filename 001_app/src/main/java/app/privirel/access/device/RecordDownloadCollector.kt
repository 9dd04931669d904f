/*
 * Downloads each outstanding record that a flow emits into a file under the downloads directory,
 * and keeps retrying until the file is complete or the scope stops. A null emission is ignored. An
 * already saved record only has its link marked completed. Otherwise the target path is checked to
 * stay under the downloads directory. Each attempt then streams the response body into a fresh
 * file and compares the byte count with the record's size, and the record is marked saved only on
 * an exact match.
 */
package app.privirel.access.device

import app.privirel.access.api.RecordFileType
import app.privirel.access.api.Records
import app.privirel.access.app.logE
import app.privirel.access.db.ListOutstandingDownloads

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.prepareGet
import io.ktor.client.plugins.timeout
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyAndClose

import java.io.File

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class RecordDownloadCollector(
    private val syncManager: SyncManager,
    private val scope: CoroutineScope,
) : FlowCollector<ListOutstandingDownloads?> {
    /**
     * Because emit suspends through the whole retry loop, later records from the upstream flow
     * wait until this one returns.
     */
    override suspend fun emit(record: ListOutstandingDownloads?) {
        with(SyncManager.log) {
            if (record == null) return

            val logKey = "download-records"
            d { "$logKey - record: ${record.path}/${record.name}" }
            if (record.saved) {
                d { "$logKey - already saved" }
                syncManager.recordQueries.markLinkAsCompleted(
                    record.request_id,
                    record.record_id,
                )
                return
            }

            val downloadsDir = syncManager.fileOpener.downloadsDir
            // Only the last segment of the record path is used, so a path such as "a/b/c" gives
            // the directory "c" directly under downloadsDir.
            val recordDir = File(downloadsDir, record.path.substringAfterLast('/'))
            val recordFile = File(recordDir, record.name)
            // Rejects any name or segment that resolves outside its parent or onto the parent
            // itself, for example a name of "../x" or an empty name.
            if (!isInside(downloadsDir, recordDir) || !isInside(recordDir, recordFile)) {
                e { "$logKey - invalid record location: ${record.path}/${record.name}" }
                return
            }
            recordDir.mkdirs()

            // Cancellation is noticed only here, at the start of each attempt.
            while (scope.isActive) {
                i { "$logKey - dst (override): $recordFile" }
                // The file is deleted before each attempt so that every attempt starts from an
                // empty file, and createNewFile fails if the delete did not succeed.
                recordFile.delete()
                if (!recordFile.createNewFile()) {
                    e { "failed to create file: ${recordFile.path}" }
                    return
                }

                var fileSize: Long? = null
                try {
                    syncManager.client.prepareGet(
                        resource = Records.Raw(
                            installationId = record.installation_id,
                            recordId = record.record_id,
                            type = RecordFileType.File,
                        ),
                    ) {
                        timeout {
                            requestTimeoutMillis = 30.minutes.inWholeMilliseconds
                        }
                    }.execute { response ->
                        if (response.status.isSuccess()) {
                            // fileSize stays null on a non-success status, and that case falls
                            // through to the warning below.
                            fileSize =
                                response.body<ByteReadChannel>().copyAndClose(recordFile.writeChannel())
                        } else {
                            w {
                                "$logKey - download failed, assuming temporary: ${response.status} (${recordFile.path})"
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // Exceptions skip the size check and retry after the same 20-second pause.
                    logE(logKey, "download failed, timeout... (${recordFile.path})", t)
                    delay(20.seconds)
                    continue
                }

                val downloadedSize = fileSize

                if (downloadedSize == null) {
                    w { "$logKey - download failed" }
                } else if (downloadedSize == record.size) {
                    d { "$logKey - saved: ${recordFile.path}" }
                    syncManager.recordRepo.saveSavedRecord(
                        requestId = record.request_id,
                        recordId = record.record_id,
                    )
                    return
                } else {
                    e { "$logKey - expected: #${record.size}B, got: #${fileSize}B (${recordFile.path})" }
                    recordFile.delete()
                }

                delay(20.seconds)
            }
        }
    }

    /**
     * canonicalFile resolves ".." and symlinks, and Path.startsWith compares whole name elements,
     * so "/dl/abc" is not treated as inside "/dl/ab".
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalFile.toPath()
        val filePath = file.canonicalFile.toPath()
        return filePath != basePath && filePath.startsWith(basePath)
    }
}
