package app.privirel.access.device

import app.privirel.access.app.encodeCoilImage
import app.privirel.access.app.logE
import app.privirel.access.db.Database
import app.privirel.access.db.Record
import app.privirel.access.db.RecordQueries
import app.privirel.access.repo.Access
import app.privirel.access.repo.InstallationRepository
import app.privirel.access.repo.OpStatus
import app.privirel.access.repo.RealTimeClient
import app.privirel.access.repo.RecordRepository
import app.privirel.access.repo.RepoResult
import app.privirel.access.repo.env
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.diamondedge.logging.logging
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import io.ktor.client.HttpClient
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps this installation and the backend in step: registration, the live connection, downloads
 * of requested records, answers to the peers' requests, and this device's media going up.
 */
@SingleIn(AppScope::class)
@Inject
class SyncManager(
    db: Database,
    val fileOpener: FileOpener,
    val client: HttpClient,
    val recordRepo: RecordRepository,
    private val installationRepo: InstallationRepository,
    private val contentBridge: ContentBridge,
    private val realTimeClient: RealTimeClient,
    private val imageLoader: ImageLoader,
    private val platformContext: PlatformContext,
) {
    val recordQueries: RecordQueries = db.recordQueries

    /**
     * Runs until cancelled. The three long-lived jobs run as children, and one pass runs every 10
     * s. A failing pass is logged and retried next round. Cancellation is rethrown so the scope
     * can end.
     */
    suspend fun sync() = coroutineScope {
        launch { connect() }
        launch { downloadRecords() }
        launch { monitorActiveRequests() }
        while (isActive) {
            when (val res = installationRepo.sync()) {
                is RepoResult.Data -> try {
                    val self = res.data.id
                    contentBridge.sync(self)
                    pushDeletions(self)
                    // With Access.None, only deletions go up; metadata and previews stay on this
                    // device.
                    if (env.access != Access.None) {
                        pushMeta(self)
                        pushPreviews(self)
                    }
                    // Pulls every linked peer's records. The link for this installation itself is
                    // skipped.
                    installationRepo.listLinks().first().filter { !it.self }.forEach {
                        recordRepo.pull(it.iid, null)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    log.logE("sync", e = e)
                }

                else -> log.w { "sync - no installation yet: $res" }
            }
            // Also waits when there is no installation yet, so registration is retried every 10 s.
            delay(10.seconds)
        }
    }

    suspend fun connect() = realTimeClient.connect()

    /**
     * Downloads the records of this device's requests one at a time, as the peers upload them.
     */
    suspend fun downloadRecords() = coroutineScope {
        recordRepo.listOutstandingDownloads().collect(RecordDownloadCollector(this@SyncManager, this))
    }

    /**
     * Refreshes this device's own requests, and answers the requests of peers by uploading each
     * requested original.
     */
    suspend fun monitorActiveRequests() = coroutineScope {
        while (isActive) {
            try {
                recordRepo.listActiveRequestsOnce().forEach { req ->
                    if (req.init_id == null) recordRepo.getInitRequest(req.id) else uploadRequested(req.id)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                log.logE("monitor-active-requests", e = e)
            }
            delay(5.seconds)
        }
    }

    private suspend fun uploadRequested(requestId: Uuid) {
        for (link in recordQueries.listRequestLinks(requestId).executeAsList()) {
            // Links already failed and records already synced are skipped, so each round sends
            // only what is outstanding.
            if (link.failed) continue
            val record = recordQueries.get(link.record_id).executeAsOneOrNull()
            if (record?.synced == true) continue
            val file = record?.let { File(it.path, it.name) }
            // file is null only when record is, and the first test catches that. A missing,
            // deleted or vanished file is reported as a failure for this request.
            if (record == null || record.deleted_at != null || !file!!.exists()) {
                recordRepo.postFailure(requestId, link.record_id)
                continue
            }
            // The stream is closed after the post, whatever status comes back.
            val status = file.inputStream().use { recordRepo.post(record, it, file.length(), isPreview = false) }
            when (status) {
                OpStatus.Success -> recordQueries.markAsSynced(record.id)
                OpStatus.PermanentFailure -> recordRepo.postFailure(requestId, record.id)
                // Left unsynced, so the next round posts it again.
                OpStatus.TemporaryFailure -> log.w { "upload[${record.id}] - will retry" }
            }
        }
    }

    /**
     * Marks the records whose files are gone as deleted, then sends every deletion to the backend.
     */
    suspend fun pushDeletions(iid: Uuid) {
        // Records whose files are gone get deleted_at set to now. All deletions then go in one
        // batch. They are removed locally only once the backend accepts them; otherwise they are
        // resent next pass.
        recordQueries.list(iid).executeAsList()
            .filter { !File(it.path, it.name).exists() }
            .forEach { recordQueries.delete(Clock.System.now(), it.id) }
        val deleted = recordQueries.deleted(iid).executeAsList()
        if (deleted.isEmpty()) return
        if (recordRepo.delete(deleted.map { it.id to it.deleted_at }) is RepoResult.Data) {
            recordQueries.removeAll(deleted.map { it.id })
        }
    }

    /**
     * Sends the metadata of the records that have no thumbnail to carry it.
     */
    suspend fun pushMeta(iid: Uuid) {
        // Sends batches until none is left or a post fails. A failed batch stays unmarked for the
        // next sync.
        while (true) {
            val records = recordQueries.unsyncedMeta(iid).executeAsList()
            if (records.isEmpty() || !recordRepo.postMeta(records)) return
            recordQueries.markAsMetaSynced(records.map { it.id })
        }
    }

    /**
     * Uploads a thumbnail of each record, newest first; a record without one is marked so its
     * metadata goes by pushMeta.
     */
    suspend fun pushPreviews(iid: Uuid) {
        while (true) {
            // One record per turn. The loop ends when none is left, or on a temporary failure,
            // which leaves the rest for the next sync.
            val record = recordQueries.unsyncedThumb(iid).executeAsOneOrNull() ?: return
            val thumb = thumbnail(record)
            if (thumb == null) {
                // Marked so the query does not pick it again; otherwise this loop would never end.
                recordQueries.markAsThumbGenFailed(record.id)
                continue
            }
            when (recordRepo.post(record, ByteArrayInputStream(thumb), thumb.size.toLong(), isPreview = true)) {
                OpStatus.Success -> recordQueries.markAsThumbSynced(record.id)
                OpStatus.PermanentFailure -> recordQueries.markAsThumbGenFailed(record.id)
                OpStatus.TemporaryFailure -> return
            }
        }
    }

    /**
     * Null when Coil gives no success or encoding throws. Cancellation still propagates.
     */
    private suspend fun thumbnail(record: Record): ByteArray? = try {
        val request = ImageRequest.Builder(platformContext)
            .data(File(record.path, record.name))
            .size(THUMB_SIZE)
            .build()
        (imageLoader.execute(request) as? SuccessResult)?.image?.let { encodeCoilImage(it) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        log.logE("thumbnail", "${record.path}/${record.name}", e)
        null
    }

    companion object {
        val log = logging()
        /**
         * Pixel size given to Coil's request for the thumbnail.
         */
        private const val THUMB_SIZE = 320
    }
}
