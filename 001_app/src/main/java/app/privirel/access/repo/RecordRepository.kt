/*
 * Keeps the local record and request tables in step with the server and exposes them as flows.
 * Read methods wrap SQLDelight queries as flows that re-run when their tables change, map rows on
 * the IO dispatcher and drop repeated results. listRecords also checks saved records against files
 * on disk. Network methods call the server through the HTTP client with typed resources and store
 * returned records or requests in a single database transaction. They report outcomes as
 * RepoResult, OpStatus or a Boolean, and request needs this installation's own row to exist.
 */
package app.privirel.access.repo

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.privirel.access.DownloadRequest
import app.privirel.access.api.ApiRecord
import app.privirel.access.api.ApiRequest
import app.privirel.access.api.ApiSuccessResponse
import app.privirel.access.api.RecordFileType
import app.privirel.access.api.RecordParams
import app.privirel.access.api.RecordParamsWithId
import app.privirel.access.api.Records
import app.privirel.access.api.RequestParams
import app.privirel.access.app.logE
import app.privirel.access.db.Database
import app.privirel.access.db.ListOutstandingDownloads
import app.privirel.access.db.ListRequests
import app.privirel.access.db.Record
import app.privirel.access.db.RecordWithSaved
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord
import app.privirel.access.device.ContentBridge
import app.privirel.access.device.FileOpener
import com.diamondedge.logging.logging
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.onUpload
import io.ktor.client.plugins.resources.delete
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.forms.InputProvider
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.streams.asInput
import java.io.File
import java.io.InputStream
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.io.buffered
import kotlinx.serialization.encodeToString

/**
 * One instance per AppScope. Its companion logger is also used by ListRecordsOnEachItem and
 * PostProgressListener.
 */
@Inject
@SingleIn(AppScope::class)
class RecordRepository(
    db: Database,
    private val client: HttpClient,
    private val installationRepo: InstallationRepository,
    private val fileOpener: FileOpener,
    private val contentBridge: ContentBridge,
) {
    private val recordQueries = db.recordQueries

    /**
     * Emits null when no row matches recordId, and emits again only when the mapped row differs
     * from the previous one.
     */
    fun one(recordId: Uuid): Flow<RecordWithSaved?> =
        recordQueries.one(recordId).asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .distinctUntilChanged()

    fun listRecords(iid: Uuid, root: String): Flow<List<RecordWithSaved>> {
        // Only the text after the last slash names the directory, so "a/b/photos" maps to
        // downloadsDir/photos. A root with no slash is used whole. The query below still receives
        // the full root.
        val safeRoot = root.substringAfterLast('/')
        val recordDir = File(fileOpener.downloadsDir, safeRoot)
        println("recordDir: $recordDir")
        // onEach runs the file check on each distinct list before passing it on. That check can
        // delete saved rows while the flow is being collected.
        return recordQueries.listRecords(iid, root).asFlow()
            .flowOn(Dispatchers.IO)
            .mapToList(Dispatchers.IO)
            .distinctUntilChanged()
            .onEach(ListRecordsOnEachItem(recordDir, this)::invoke)
            .distinctUntilChanged()
    }

    fun listDirectories(iid: Uuid): Flow<List<Record>> =
        recordQueries
            .listDirectories(iid)
            .asFlow()
            .mapToList(Dispatchers.IO)
            .distinctUntilChanged()

    fun listRequests(): Flow<List<ListRequests>> =
        recordQueries
            .listRequests()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .distinctUntilChanged()

    /**
     * A request is active while count differs from saved plus failed. For example, count 5, saved
     * 3, failed 2 is finished, while count 5, saved 3, failed 1 is active. The last
     * distinctUntilChanged drops a repeated number when the list changes but the active count does
     * not.
     */
    fun countActiveRequests(): Flow<Int> =
        recordQueries
            .listRequests()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .distinctUntilChanged()
            .map { requests -> requests.count { it.count != it.saved + it.failed } }
            .distinctUntilChanged()

    /**
     * Runs the query synchronously on the calling thread, applying the same active rule as
     * countActiveRequests.
     */
    fun listActiveRequestsOnce(): List<ListRequests> =
        recordQueries.listRequests().executeAsList()
            .filter {
                it.count != it.saved + it.failed
            }

    fun listOutstandingDownloads(): Flow<ListOutstandingDownloads?> =
        recordQueries
            .listOutstandingDownloads()
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .distinctUntilChanged()

    /**
     * Both writes share one transaction, so the link is marked completed only together with its
     * saved record row.
     */
    fun saveSavedRecord(requestId: Uuid, recordId: Uuid) {
        recordQueries.transaction {
            recordQueries.markLinkAsCompleted(requestId, recordId)
            recordQueries.saveSavedRecord(SavedRecord(recordId))
        }
    }

    /**
     * Called by ListRecordsOnEachItem when a saved record's file is missing from disk.
     */
    fun removeSavedRecord(recordId: Uuid) {
        recordQueries.deleteSavedRecord(recordId)
    }

    /**
     * A non-success status becomes ValidationError with an empty error map. Any Throwable from
     * building or sending the request becomes NetworkError.
     */
    suspend fun delete(files: List<Pair<Uuid, Instant>>): RepoResult<Unit> {
        try {
            val resp = client.delete(Records()) {
                contentType(ContentType.Application.Json)
                setBody(files)
            }

            if (!resp.status.isSuccess()) {
                log.w { "pull - invalid resp: $resp" }
                return RepoResult.ValidationError(emptyMap())
            }
            return RepoResult.Data(Unit)
        } catch (e: Throwable) {
            return RepoResult.NetworkError
        }
    }

    /**
     * Exceptions from the client are not caught here and reach the caller. Only 201 Created counts
     * as success, so any other status, even another 2xx, returns false.
     */
    suspend fun postMeta(records: List<Record>): Boolean {
        val resp = client.post(Records.Meta()) {
            contentType(ContentType.Application.Json)
            setBody(records.map { it.toParamsWithId() })
        }
        log.i { "post-meta[#${records.size}] - tx complete" }

        return if (resp.status != HttpStatusCode.Created) {
            log.w { "post-meta[#${records.size}] - failed: $resp" }
            false
        } else true
    }

    suspend fun post(
        record: Record,
        reader: InputStream,
        size: Long,
        isPreview: Boolean
    ): OpStatus {
        // Preview uploads go to the Thumb resource and full uploads to the File resource.
        val type = if (isPreview) RecordFileType.Thumb else RecordFileType.File
        val sentPercents = listOf(0, 25, 50, 75, 100)
        // Holds the milestones already logged during this one call, so nothing is shared between
        // uploads.
        val pushed = mutableSetOf<Int>()
        val resp = client.post(Records.Upload(record.id, type)) {
            setBody(MultiPartFormDataContent(
                formData {
                    // Only preview uploads carry the record's metadata as a JSON "meta" part ahead
                    // of the media part.
                    if (isPreview) append("meta", json.encodeToString(record.toParams()))
                    append(
                        "media",
                        InputProvider { reader.asInput().buffered() },
                        Headers.build {
                            append(HttpHeaders.ContentDisposition, """filename="media"""")
                            append(HttpHeaders.ContentLength, size.toString())
                        }
                    )
                }
            ))
            // Preview uploads log every progress callback at debug level. Both kinds log
            // milestones at info level.
            onUpload { bytesSentTotal, _ ->
                if (isPreview) log.d { "post[${record.id}] - pushed: $bytesSentTotal / $size" }
                // Skips the percentage step when size is zero or negative, which avoids dividing
                // by zero.
                if (size <= 0) return@onUpload
                // For example, size 1000 and 620 bytes sent gives 62, and the highest milestone
                // not above 62 is 50.
                val percent = ((bytesSentTotal.toDouble() / size) * 100).toInt()
                val closest = sentPercents
                    .filter { percent >= it }
                    .maxOrNull() ?: return@onUpload

                // add returns false for a milestone already logged, so each milestone is logged at
                // most once. A jump from 10% to 80% logs only 75, skipping 25 and 50.
                if (pushed.add(closest)) log.i { "post[${record.id}] - sending: $closest%" }
            }
        }
        log.i { "post[${record.id}] - tx complete" }

        // 409 Conflict counts as Success and 413 Payload Too Large as PermanentFailure. Every
        // other non-success status is a TemporaryFailure. Exceptions from the client are not
        // caught here.
        return if (!resp.status.isSuccess()) {
            if (resp.status == HttpStatusCode.Conflict) {
                log.w { "post[$type:${record.id}] - conflict - treating as success" }
                return OpStatus.Success
            } else if (resp.status == HttpStatusCode.PayloadTooLarge) {
                log.w { "post[$type:${record.id}] - payload too large" }
                return OpStatus.PermanentFailure
            }
            log.w { "post[$type:${record.id}] - failed: $resp" }
            OpStatus.TemporaryFailure
        } else OpStatus.Success
    }

    suspend fun pull(installationId: Uuid, path: String?): RepoResult<Int> {
        try {
            val resp = client.get(Records.ByDevice(installationId)) {
                contentType(ContentType.Application.Json)
                // Ktor's parameter skips null values, so a null path sends no path parameter.
                parameter("path", path)
            }

            if (!resp.status.isSuccess()) {
                log.w { "pull - invalid resp: $resp" }
                return RepoResult.ValidationError(emptyMap())
            }

            val records = resp.body<ApiSuccessResponse<List<ApiRecord>>>().data
            log.d { "pull - recv: #${records.size}" }
            log.d { "pull - recv: #${records.map { it.id }}" }
            // All received records are saved in one transaction. If a save throws, the whole batch
            // rolls back and the catch below reports NetworkError.
            recordQueries.transaction {
                records.forEach {
                    val result = recordQueries.save(it.toEntity()).value
                    log.d { "[$it] result: $result" }
                }
            }
            // The number returned is how many records the server sent, not how many rows changed
            // locally.
            return RepoResult.Data(records.size)
        } catch (e: Throwable) {
            log.logE("pull", null, e)
            return RepoResult.NetworkError
        }
    }

    suspend fun postFailure(requestId: Uuid, recordId: Uuid): Boolean {
        val resp = client.post(Records.Failed(requestId, recordId))
        log.i { "post-failure[$requestId:$recordId] - tx complete" }

        // The local failure mark is written only after the server accepts it. On a non-success
        // status the local row stays unchanged. Exceptions from the client are not caught.
        return if (!resp.status.isSuccess()) {
            log.w { "post-failure[$requestId:$recordId] - failed: $resp" }
            false
        } else {
            recordQueries.markAsFailed(requestId, recordId)
            true
        }
    }

    suspend fun request(peerId: Uuid, reqId: Uuid, records: List<Uuid>): RepoResult<Request> {
        // selfOne must return a row. A null throws here, outside the try, so the caller gets an
        // exception instead of NetworkError.
        val iid = installationRepo.selfOne()!!.id

        // The idempotency key is the hash of reqId, this installation's id, peerId and the record
        // list, and it is sent as a string.
        val idempotencyKey = RequestKey(reqId, iid, peerId, records).hashCode()
        try {
            val resp = client.post(Records.RequestByDevice(peerId)) {
                contentType(ContentType.Application.Json)
                setBody(RequestParams(idempotencyKey.toString(), records))
            }

            if (!resp.status.isSuccess()) {
                log.w { "request - invalid resp: $resp" }
                return RepoResult.ValidationError(emptyMap())
            }

            val request = resp.body<ApiSuccessResponse<ApiRequest>>().data
            log.d { "request - recv: $request" }
            // The response is stored locally before it is converted into the returned entity.
            saveInitRequest(request)
            return RepoResult.Data(request.toEntity())
        } catch (e: Throwable) {
            log.logE("request", null, e)
            return RepoResult.NetworkError
        }
    }

    /**
     * Indexes this installation's media now, rather than at the next background sync.
     */
    suspend fun scan(iid: Uuid, downloadsDir: File) {
        // downloadsDir is only logged. The indexing itself goes through contentBridge.sync for
        // iid.
        log.i { "scan - iid=$iid (downloads kept apart: $downloadsDir)" }
        contentBridge.sync(iid)
    }

    /**
     * Asks device iid for the originals of the request's records; throws when the request fails.
     */
    suspend fun requestDownload(iid: Uuid, request: DownloadRequest) {
        // Any result that is not Data, whether ValidationError or NetworkError, becomes an
        // IllegalStateException through check. Exceptions thrown inside request propagate
        // unchanged.
        val res = request(iid, request.id, request.records)
        check(res is RepoResult.Data) { "Download request failed" }
    }

    suspend fun getInitRequest(id: Uuid): RepoResult<Request> {
        try {
            // Fetches a single request by id and stores it the same way request does.
            val resp = client.get(Records.Request(id))

            if (!resp.status.isSuccess()) {
                log.w { "get-init-request - invalid resp: $resp" }
                return RepoResult.ValidationError(emptyMap())
            }

            val request = resp.body<ApiSuccessResponse<ApiRequest>>().data
            log.d { "get-init-request - recv: $request" }
            saveInitRequest(request)
            return RepoResult.Data(request.toEntity())
        } catch (e: Throwable) {
            log.logE("get-init-request", null, e)
            return RepoResult.NetworkError
        }
    }

    /**
     * Keeps the completed flag of links that already exist, so a server copy cannot reset a
     * completed link, while new links start as not completed. The failed flag always comes from
     * the server. Each linked record's synced and thumbSynced values are overwritten from the
     * response.
     */
    private fun saveInitRequest(request: ApiRequest) {
        recordQueries.transaction {
            recordQueries.saveInitRequest(request.id, request.recvId, request.createdAt)

            // Maps existing links by record id, so each incoming record can find its previous
            // completed flag.
            val curr = recordQueries.listRequestLinks(request.id).executeAsList().associateBy { it.record_id }
            request.records.forEach { record ->
                val completed = curr[record.id]?.completed ?: false
                recordQueries.saveRequestLink(
                    RequestLink(request.id, record.id, completed, record.failed)
                )
                recordQueries.updateSynced(record.synced, record.thumbSynced, record.id)
            }
        }
    }

    /**
     * Uses the same link merge as saveInitRequest but stores the full request row and leaves
     * records' synced flags alone. All requests share one transaction, so one failure rolls back
     * the whole list.
     */
    fun saveRequests(requests: List<ApiRequest>) {
        recordQueries.transaction {
            requests.forEach { req ->
                recordQueries.saveRequest(req.toEntity())
                val curr = recordQueries.listRequestLinks(req.id).executeAsList().associateBy { it.record_id }
                req.records.forEach { record ->
                    val completed = curr[record.id]?.completed ?: false
                    recordQueries.saveRequestLink(
                        RequestLink(req.id, record.id, completed, record.failed)
                    )
                }
            }
        }
    }

    /**
     * Single-request form of saveRequests, with the same completed-flag merge.
     */
    fun saveRequest(request: ApiRequest) {
        recordQueries.transaction {
            recordQueries.saveRequest(request.toEntity())
            val curr = recordQueries.listRequestLinks(request.id).executeAsList().associateBy { it.record_id }
            request.records.forEach { record ->
                val completed = curr[record.id]?.completed ?: false
                recordQueries.saveRequestLink(
                    RequestLink(request.id, record.id, completed, record.failed)
                )
            }
        }
    }

    /**
     * Shared logger, internal so the other repo classes can log under the same tag.
     */
    companion object { internal val log = logging() }
}

/********************************************************************************************************************
 *  Record operations.
 ********************************************************************************************************************/

fun Record.toDTO(): ApiRecord =
    ApiRecord(
        id,
        name,
        path,
        size,
        cre,
        starred,
        synced,
        thumbSynced,
        installation_id,
        created_at,
        deleted_at,
    )

/**
 * Leaves out the id. The upload URL carries it instead, as in post's preview meta part.
 */
fun Record.toParams(): RecordParams = RecordParams(name, path, size, cre)

/**
 * Used by postMeta, where records go in one batch and each needs its own id.
 */
fun Record.toParamsWithId(): RecordParamsWithId =
    RecordParamsWithId(id, name, path, size, cre)

/**
 * The two positions after thumbSynced are filled with the fixed values true and 0L. They are not
 * taken from the ApiRecord.
 */
fun ApiRecord.toEntity(): Record =
    Record(
        id,
        name,
        path,
        size,
        cre,
        starred,
        synced,
        thumbSynced,
        true,
        0L,
        installationId,
        createdAt,
        deletedAt,
    )

/**
 * Keeps only the request header fields. The record links are stored separately as RequestLink
 * rows.
 */
fun ApiRequest.toEntity(): Request = Request(id, initId, recvId, createdAt)
