/*
 * Keeps this device's own installation and its links to peer installations in a local SQLDelight
 * cache and in step with the backend through a Ktor client. The constructor adds an HttpSend
 * interceptor, so every request first calls sync(). sync() returns the cached self row or
 * registers a new installation with a PUT and stores it. That PUT carries
 * InstallationCircuitBreaker so the interceptor lets it through without calling sync again.
 * syncLock is a non-reentrant Mutex, so that re-entry would suspend forever. link() redeems a code
 * and saves the peer and link rows. Read methods expose query results as distinct-until-changed
 * flows.
 */
package app.privirel.access.repo

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.cash.sqldelight.db.QueryResult
import app.privirel.access.api.ApiErrorResponse
import app.privirel.access.api.ApiInstallation
import app.privirel.access.api.ApiInstallationLink
import app.privirel.access.api.ApiInstallationLinkRequest
import app.privirel.access.api.ApiSuccessResponse
import app.privirel.access.api.InstallationLinks
import app.privirel.access.api.InstallationParams
import app.privirel.access.api.Installations
import app.privirel.access.api.KeyInstallationID
import app.privirel.access.api.KeyInstallationSecret
import app.privirel.access.api.PatchInstallation
import app.privirel.access.app.logE
import app.privirel.access.db.Database
import app.privirel.access.db.Installation
import app.privirel.access.db.InstallationLink
import app.privirel.access.device.getHostname
import app.privirel.access.device.platform
import app.privirel.access.io.getRandomBytes

import com.diamondedge.logging.logging

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.patch
import io.ktor.client.plugins.resources.post
import io.ktor.client.plugins.resources.put
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.AttributeKey

import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Each instance registers another interceptor on the client in init, so holding a single instance
 * per AppScope keeps requests from running the sync step more than once.
 */
@Inject
@SingleIn(AppScope::class)
class InstallationRepository(
    private val db: Database,
    private val client: HttpClient,
) {
    private val installationQueries = db.installationQueries
    /**
     * Serializes sync so two requests made at the same moment on a fresh install cannot both
     * generate an id and secret and register twice.
     */
    private val syncLock = Mutex()

    init {
        log.d { "init $this (db: $db, client: $client)" }

        // attaches the installation credentials to every request, registering the installation first if needed
        client.plugin(HttpSend).intercept { req ->
            if (req.attributes.contains(InstallationCircuitBreaker)) {
                // Flagged requests, such as the registration PUT issued from inside sync, go out
                // unchanged. Calling sync here would wait on the syncLock its caller already
                // holds.
                log.i { "req '${req.method} ${req.url}' is flagged as installation init, not attaching Installation-Id..." }
                execute(req)
            } else {
                log.i { "req '${req.method} ${req.url}'; attaching Installation-Id" }
                // After the first successful registration this is only a cache read. Any failure
                // throws, so the caller's request fails instead of being sent without credentials.
                val installationRes = sync()
                if (installationRes !is RepoResult.Data) {
                    log.e { "req '${req.method} ${req.url}': failed to sync installation" }
                    throw IllegalStateException("failed to sync installation")
                }

                // The secret comes from the self row, where sync stored the locally generated
                // value. Without it the request cannot be authenticated, so it is aborted.
                val id = installationRes.data.id
                val secret = installationRes.data.secret
                    ?: throw IllegalStateException("installation.secret missing")

                req.headers {
                    set(KeyInstallationID, id.toString())
                    set(KeyInstallationSecret, secret)
                }

                log.d { "req '${req.method} ${req.url}'; attached Installation-Id=$id" }

                execute(req)
            }
        }
    }

    /**
     * The query is re-run on each table change and mapped on Dispatchers.IO. Identical consecutive
     * lists are dropped before the rows become DeviceLink values.
     */
    fun listLinks(): Flow<List<DeviceLink>> {
        return DeviceLinksFlow(installationQueries.listLinks()
            .asFlow()
            .mapToList(Dispatchers.IO).distinctUntilChanged())
    }

    /**
     * A non-success status gives a ValidationError with no field errors. Any thrown error,
     * including a failed split, is logged and reported as NetworkError.
     */
    suspend fun link(code: String): RepoResult<InstallationLink> {
        return try {
            val resp = client.post(InstallationLinks.ByCode(code)) {
                contentType(ContentType.Application.Json)
            }

            if (!resp.status.isSuccess()) {
                log.w { "link - invalid resp: $resp - '${resp.bodyAsText()}'" }
                return RepoResult.ValidationError(emptyMap())
            }

            // The POST above has already passed through the interceptor, which ran sync, so a self
            // row is normally present here.
            val self = selfOne() ?: throw IllegalStateException("self() failed")

            val data = resp.body<ApiSuccessResponse<ApiInstallationLink>>().data
            // The not-null assertion throws when the link does not contain the self id on exactly
            // one side. The catch below then turns that into NetworkError.
            val (_, peerInstallation) = data.split(self.id)!!

            val peer = peerInstallation.toEntity(self = false)
            val saveLink = data.toEntity(peerId = peer.id)
            // The peer row is written before the link so the link's peer_id names an installation
            // already stored locally.
            installationQueries.saveUnsafe(peer)
            installationQueries.saveLink(saveLink)
            RepoResult.Data(saveLink)
        } catch (e: Throwable) {
            log.logE("pull", e = e)
            RepoResult.NetworkError
        }
    }

    /**
     * Loops until its coroutine is cancelled. After each successful request it emits the result
     * and sleeps until shortly before that result expires. After each failure it retries every
     * second. Errors escaping the loop are logged, ending the flow, and the work runs on
     * Dispatchers.IO.
     */
    fun createLinkRequests(): Flow<ApiInstallationLinkRequest?> = flow<ApiInstallationLinkRequest?> {
        var ilr: ApiInstallationLinkRequest?

        var prev: ApiInstallationLinkRequest? = null

        log.i { "... ${currentCoroutineContext().isActive}" }
        while (currentCoroutineContext().isActive) {
            log.d { "create-ilrs - requesting..." }
            when (val res = createLinkRequest()) {
                is RepoResult.Data -> {
                    ilr = res.data
                    prev = ilr
                }

                else -> {
                    log.w { "create-ilrs - attempt failed, retrying..." }

                    // prev is never cleared, so once the last good request has expired every
                    // failed retry emits another null until a request succeeds.
                    if (prev != null && prev.exp <= Clock.System.now()) {
                        log.w { "create-ilrs - prev expired" }
                        emit(null)
                    }

                    delay(1.seconds)

                    continue
                }
            }

            emit(ilr)

            // request 3s before expiry
            val delta = ilr.exp - Clock.System.now() - 3.seconds
            log.i { "create-ilrs - requesting new ilr in ${delta.inWholeSeconds}s" }
            // If exp is 60 s away, delta is 57 s. With under 3 s left, delta is zero or negative
            // and delay returns immediately, so a new request is made at once.
            delay(delta)
        }
    }.catch { e -> log.e(e) { "create-ilrs - failed: $e" } }.flowOn(Dispatchers.IO)

    /**
     * Both a non-success status and a thrown error map to NetworkError, so createLinkRequests
     * treats them the same and retries.
     */
    suspend fun createLinkRequest(): RepoResult<ApiInstallationLinkRequest> {
        try {
            val resp = client.post(InstallationLinks()) {
                contentType(ContentType.Application.Json)
            }

            if (!resp.status.isSuccess()) {
                log.w { "create-ilr - invalid resp: $resp - '${resp.bodyAsText()}'" }
                return RepoResult.NetworkError
            }

            val data = resp.body<ApiSuccessResponse<ApiInstallationLinkRequest>>().data
            return RepoResult.Data(data)
        } catch (t: Throwable) {
            log.e(t) { "create-ilr - network failure: $t" }
            return RepoResult.NetworkError
        }
    }

    /**
     * On success the server's copy of the installation drives updateSelf, so self() observers see
     * the new name. On any failure nothing is written and false is returned.
     */
    suspend fun patchName(name: String): Boolean {
        log.i { "patch - name: $name" }

        try {
            val resp = client.patch(Installations.Self()) {
                contentType(ContentType.Application.Json)
                setBody(PatchInstallation(name))
            }

            if (!resp.status.isSuccess()) {
                log.w { "update - failed: $resp" }
                return false
            }

            val response = resp.body<ApiSuccessResponse<ApiInstallation>>()
            updateSelf(response.data)
            return true
        } catch (e: Throwable) {
            log.logE("patch", e = e)
            return false
        }
    }

    /**
     * The whole check-then-register sequence runs under syncLock, so a caller waiting on the lock
     * finds the row saved by the one before it and returns it with cached = true.
     */
    suspend fun sync(): RepoResult<Installation> = syncLock.withLock {
        try {
            log.d { "sync - querying cache..." }
            val cached = selfOne()
            // The secret is nulled in the copy that is logged so it never reaches the log output.
            log.d { "sync - cached: ${cached?.copy(secret = null)}" }
            if (cached != null) {
                return RepoResult.Data(cached, cached = true)
            }

            val device = getHostname()
            val deviceLabel = "uh wee"
            val os = platform

            // 58 random bytes encode to 80 Base64 characters: 19 full three-byte groups plus one
            // padded group, each giving 4 characters.
            val secret = Base64.encode(getRandomBytes(58))

            val params = InstallationParams(
                id = Uuid.random(),
                device = device,
                label = deviceLabel,
                platform = os,
                secret = secret,
                client = "access_mpp/1",
            )

            log.d { "sync - generated params for $device ($os), synchronizing..." }

            val resp = client.put(Installations()) {
                contentType(ContentType.Application.Json)
                setBody(params)
                // This attribute lets the PUT past the interceptor while syncLock is still held
                // here.
                attributes.put(InstallationCircuitBreaker, Unit)
            }

            if (!resp.status.isSuccess()) {
                log.e { "sync - invalid resp: $resp" }

                // If the error body does not parse as ApiErrorResponse, body throws and the catch
                // returns NetworkError instead.
                val errors = resp.body<ApiErrorResponse>().errors
                return RepoResult.ValidationError(errors)
            }

            // The locally generated secret overwrites whatever the response carries, so the stored
            // self row always holds the value the server was registered with.
            val installation = resp.body<ApiSuccessResponse<ApiInstallation>>()
                .data
                .toEntity(self = true)
                .copy(secret = secret)

            installationQueries.saveSelf(installation)

            log.d { "sync - saved: ${installation.copy(secret = null)}" }
            RepoResult.Data(installation)
        } catch (e: Throwable) {
            log.logE("sync", e = e)
            RepoResult.NetworkError
        }
    }

    /**
     * All six deletes run in one transaction and commit or roll back together. The result is the
     * sum of affected rows, for example 2 links plus 3 installations gives 5. With the self row
     * gone, the next request through the client registers a new installation.
     */
    fun reset(): Long {
        var cnt = 0L

        db.transaction {
            cnt += db.recordQueries.clearRequestLink().value
            cnt += db.recordQueries.clearRequests().value
            cnt += db.recordQueries.clearRecords().value
            cnt += db.recordQueries.clearSavedRecords().value
            cnt += db.installationQueries.clearInstallationLinks().value
            cnt += db.installationQueries.clearInstallations().value
        }

        return cnt
    }

    fun saveLink(link: ApiInstallationLink, peerId: Uuid): QueryResult<Long> = installationQueries
        .saveLink(link.toEntity(peerId))

    /**
     * Only the name from the API object is written to the self row.
     */
    fun updateSelf(self: ApiInstallation): QueryResult<Long> = installationQueries.updateSelf(self.name)
    /**
     * A direct, non-observing read that returns null before the first registration. SQLDelight's
     * executeAsOneOrNull throws if the query yields more than one row.
     */
    fun selfOne(): Installation? = installationQueries.self().executeAsOneOrNull()
    fun self(): Flow<Installation?> =
        installationQueries.self().asFlow().mapToOneOrNull(Dispatchers.IO).distinctUntilChanged()

    fun one(id: Uuid): Flow<Installation?> =
        installationQueries.one(id).asFlow().mapToOneOrNull(Dispatchers.IO).distinctUntilChanged()

    fun oneByLink(linkId: Uuid): Flow<Installation?> = installationQueries.oneByLink(linkId)
        .asFlow().mapToOneOrNull(Dispatchers.IO).distinctUntilChanged()

    fun savePeer(installation: ApiInstallation): QueryResult<Long> = installationQueries
        .saveUnsafe(installation.toEntity(self = false))

    /**
     * The self flag comes from the caller rather than the API, while the secret is copied as
     * received.
     */
    fun ApiInstallation.toEntity(self: Boolean) = Installation(
        id = id,
        self = self,
        secret = secret,
        name = name,
        os = os,
        client = client,
        created_at = createdAt,
        deleted_at = deletedAt,
    )

    fun ApiInstallationLink.toEntity(peerId: Uuid) = InstallationLink(
        id = id,
        peer_id = peerId,
        created_at = createdAt,
        deleted_at = deletedAt,
    )

    companion object {
        // Internal so CreateLinkRequestsErrorLogger can log through the same logger.
        internal val log = logging()

        // marks requests that go out without installation credentials, such as the installation registration itself
        val InstallationCircuitBreaker = AttributeKey<Unit>("installation-request")
        val InstallationPutFailed = AttributeKey<Unit>("installation-put-failed")
    }
}

// Returns (self, other) when exactly one side of the link is selfId, otherwise null.
fun ApiInstallationLink.split(selfId: Uuid): Pair<ApiInstallation, ApiInstallation>? {
    // A link whose two sides share one id yields null even when that id is selfId, so an
    // installation is never paired with itself.
    if (alpha.id == beta.id) return null
    if (alpha.id != selfId && beta.id != selfId) return null
    return when (selfId) {
        alpha.id -> alpha to beta
        beta.id -> beta to alpha
        else -> null
    }
}
