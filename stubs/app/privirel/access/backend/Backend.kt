// Stands in for the real backend, which is not served here: a small in-memory Ktor server that
// answers the calls of 001_app from what clients have sent it (nothing persists across restarts;
// uploaded files go to a temp folder). Start: java -cp ... app.privirel.access.backend.BackendKt [port]
// (or -Dbackend.port=...; default 8080); it listens on 127.0.0.1 under /api/v1/ (websocket also at /live).
package app.privirel.access.backend

import app.privirel.access.api.ApiError
import app.privirel.access.api.ApiErrorResponse
import app.privirel.access.api.ApiInstallation
import app.privirel.access.api.ApiInstallationLink
import app.privirel.access.api.ApiInstallationLinkRequest
import app.privirel.access.api.ApiRecord
import app.privirel.access.api.ApiRequest
import app.privirel.access.api.ApiSuccessResponse
import app.privirel.access.api.InstallationParams
import app.privirel.access.api.KeyInstallationID
import app.privirel.access.api.KeyInstallationSecret
import app.privirel.access.api.Message
import app.privirel.access.api.PatchInstallation
import app.privirel.access.api.RecordFileType
import app.privirel.access.api.RecordParams
import app.privirel.access.api.RecordParamsWithId
import app.privirel.access.api.RequestParams
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.util.AttributeKey
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import io.ktor.websocket.Frame
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("backend.port")?.toInt() ?: 8080
    embeddedServer(CIO, port = port, host = "127.0.0.1", module = Application::backend).start(wait = true)
}

private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

// ---- state: everything below is guarded by `lock` (sessions is concurrent on its own) ----

private class Link(val id: Uuid, val alpha: Uuid, val beta: Uuid, val createdAt: Instant) {
    fun has(i: Uuid) = alpha == i || beta == i
    fun other(i: Uuid) = if (alpha == i) beta else alpha
}

private class Req(
    val id: Uuid, val init: Uuid, val recv: Uuid, val key: String, val createdAt: Instant,
    val records: List<Uuid>, val failed: MutableSet<Uuid> = mutableSetOf(),
)

private val lock = Any()
private val installations = HashMap<Uuid, ApiInstallation>() // with their secrets
private val codes = HashMap<String, ApiInstallationLinkRequest>()
private val links = ArrayList<Link>()
private val records = HashMap<Uuid, ApiRecord>()
private val requests = LinkedHashMap<Uuid, Req>()
private val sessions = ConcurrentHashMap<Uuid, MutableSet<WebSocketServerSession>>()
private val blobs: File = Files.createTempDirectory("privirel-backend").toFile()
private val random = SecureRandom()

private fun now() = Clock.System.now()
private fun pub(id: Uuid) = installations.getValue(id).copy(secret = null)
private fun linked(a: Uuid, b: Uuid) = links.any { it.has(a) && it.other(a) == b }
private fun apiLink(l: Link) = ApiInstallationLink(l.id, l.alpha, pub(l.alpha), l.beta, pub(l.beta), l.createdAt, null)
/** The initiator is told of its own requests with no init_id: the client keeps its own that way. */
private fun apiReq(r: Req, viewer: Uuid? = null) = ApiRequest(r.id, r.init.takeIf { it != viewer }, r.recv, r.createdAt, r.records.map { id ->
    val rec = records[id]
    ApiRequest.Record(id, id in r.failed, rec?.synced ?: false, rec?.thumbSynced ?: false)
})
private fun blob(id: Uuid, type: RecordFileType) = File(blobs, "$id.$type")

/** Reading a device's records needs to be that device or linked to it. */
private fun requireAccess(me: Uuid, iid: Uuid) {
    if (me != iid && !linked(me, iid)) fail(HttpStatusCode.Forbidden, "iid", "forbidden", "not linked to $iid")
}

private suspend fun push(to: Uuid, msg: Message) {
    val text = json.encodeToString(Message.serializer(), msg)
    sessions[to]?.forEach { runCatching { it.outgoing.send(Frame.Text(text)) } }
}

// ---- errors: thrown anywhere, answered as ApiErrorResponse ----

private class Fail(val status: HttpStatusCode, val field: String, val code: String, msg: String) : RuntimeException(msg)

private fun fail(status: HttpStatusCode, field: String, code: String, msg: String): Nothing =
    throw Fail(status, field, code, msg)

private fun errorBody(field: String, code: String, msg: String) = ApiErrorResponse(mapOf(field to arrayOf(ApiError(code, msg))))

private val Me = AttributeKey<Uuid>("installation")
private val ApplicationCall.me get() = attributes[Me]

private fun ApplicationCall.uuid(name: String): Uuid =
    parameters[name]?.let { runCatching { Uuid.parse(it) }.getOrNull() }
        ?: fail(HttpStatusCode.BadRequest, name, "invalid", "'$name' is not a uuid")

private fun ApplicationCall.fileType(): RecordFileType = when (parameters["type"]) {
    "file" -> RecordFileType.File
    "thumb" -> RecordFileType.Thumb
    else -> fail(HttpStatusCode.NotFound, "type", "invalid", "type must be 'file' or 'thumb'")
}

fun Application.backend() {
    install(ContentNegotiation) { json(json) }
    install(WebSockets)

    // Authenticates every /api/v1/ call (and /live) but registration, and turns failures into ApiErrorResponse.
    intercept(ApplicationCallPipeline.Plugins) {
        try {
            val path = call.request.path()
            val register = call.request.httpMethod == HttpMethod.Put && path.trimEnd('/') == "/api/v1/installations"
            if ((path.startsWith("/api/v1/") || path == "/live") && !register) {
                val id = call.request.headers[KeyInstallationID]?.let { runCatching { Uuid.parse(it) }.getOrNull() }
                val secret = call.request.headers[KeyInstallationSecret]?.toByteArray()
                val me = synchronized(lock) { id?.let { installations[it] } }
                if (me == null || secret == null || !MessageDigest.isEqual(me.secret!!.toByteArray(), secret)) {
                    call.respond(HttpStatusCode.Unauthorized, errorBody("installation", "unauthorized", "unknown installation or wrong secret"))
                    return@intercept finish()
                }
                call.attributes.put(Me, me.id)
            }
            proceed()
        } catch (e: Fail) {
            if (!call.response.isCommitted) call.respond(e.status, errorBody(e.field, e.code, e.message!!))
        } catch (e: Exception) {
            if (e !is BadRequestException && e !is IllegalArgumentException) throw e
            if (!call.response.isCommitted) call.respond(HttpStatusCode.BadRequest, errorBody("body", "invalid", e.message ?: "bad request"))
        }
    }

    // The client opens its socket with webSocket(path = "/live"): that leading slash replaces the
    // defaultRequest path api/v1/, so it lands on /live; /api/v1/live is served the same way.
    val live: suspend DefaultWebSocketServerSession.() -> Unit = {
        val me = call.me
        val mine = sessions.computeIfAbsent(me) { ConcurrentHashMap.newKeySet() }
        mine += this
        try {
            val status = synchronized(lock) {
                Message.Status(
                    installations.getValue(me),
                    links.filter { it.has(me) }.map(::apiLink),
                    requests.values.filter { it.init == me || it.recv == me }.map { apiReq(it, me) },
                )
            }
            outgoing.send(Frame.Text(json.encodeToString(Message.serializer(), status)))
            for (frame in incoming) Unit // the client sends nothing; keep the socket open until it closes
        } finally {
            mine -= this
        }
    }

    routing {
        webSocket("/live", handler = live)
        route("/api/v1") {
            put("installations") {
                val p = call.receive<InstallationParams>()
                if (p.secret.isBlank()) fail(HttpStatusCode.UnprocessableEntity, "secret", "blank", "secret must not be blank")
                val (status, inst) = synchronized(lock) {
                    val old = installations[p.id]
                    when {
                        old == null -> HttpStatusCode.Created to
                            ApiInstallation(p.id, p.secret, p.device, p.platform, p.client, now()).also { installations[p.id] = it }
                        old.secret == p.secret -> HttpStatusCode.OK to old // a retried registration
                        else -> fail(HttpStatusCode.Conflict, "id", "taken", "installation ${p.id} already exists")
                    }
                }
                call.respond(status, ApiSuccessResponse(inst))
            }

            patch("installations/self") {
                val p = call.receive<PatchInstallation>()
                val me = call.me
                val (inst, toPeers) = synchronized(lock) {
                    val inst = installations.getValue(me).copy(name = p.name).also { installations[me] = it }
                    inst to links.filter { it.has(me) }.map { it.other(me) to apiLink(it) }
                }
                toPeers.forEach { (peer, link) -> push(peer, Message.Link(link)) } // peers save the new name from it
                call.respond(ApiSuccessResponse(inst))
            }

            post("installation-links") {
                val me = call.me
                val req = synchronized(lock) {
                    val t = now()
                    codes.values.removeIf { it.exp <= t }
                    var code: String
                    do code = random.nextInt(1_000_000).toString().padStart(6, '0') while (code in codes)
                    ApiInstallationLinkRequest(Uuid.random(), me, pub(me), code, t + 60.seconds).also { codes[code] = it }
                }
                call.respond(HttpStatusCode.Created, ApiSuccessResponse(req))
            }

            post("installation-links/by-code/{code}") {
                val me = call.me
                val code = call.parameters["code"]!!
                val (link, created) = synchronized(lock) {
                    val r = codes[code]?.takeIf { it.exp > now() }
                        ?: fail(HttpStatusCode.NotFound, "code", "invalid", "unknown or expired code")
                    if (r.initId == me) fail(HttpStatusCode.UnprocessableEntity, "code", "self", "cannot link an installation to itself")
                    codes.remove(code) // one use per code
                    val old = links.find { it.has(me) && it.other(me) == r.initId }
                    val l = old ?: Link(Uuid.random(), r.initId, me, now()).also { links += it }
                    apiLink(l) to (old == null)
                }
                if (created) push(link.alphaId, Message.Link(link))
                call.respond(if (created) HttpStatusCode.Created else HttpStatusCode.OK, ApiSuccessResponse(link))
            }

            // Deleted records are listed too, with their deleted_at, so peers hear of a deletion.
            get("records/by-device/{iid}") {
                val iid = call.uuid("iid")
                val path = call.request.queryParameters["path"]
                val list = synchronized(lock) {
                    requireAccess(call.me, iid)
                    records.values.filter { it.installationId == iid && (path == null || it.path == path) }
                }
                call.respond(ApiSuccessResponse(list))
            }

            post("records/meta") {
                val me = call.me
                val params = call.receive<List<RecordParamsWithId>>()
                synchronized(lock) {
                    if (params.any { p -> records[p.id].let { it != null && it.installationId != me } })
                        fail(HttpStatusCode.Forbidden, "id", "foreign", "a record belongs to another installation")
                    params.forEach { p ->
                        records[p.id] = records[p.id]?.copy(name = p.name, path = p.path, size = p.size, cre = p.cre)
                            ?: p.toRecord(starred = false, installationId = me, createdAt = now())
                    }
                }
                call.respond(HttpStatusCode.Created)
            }

            post("records/{id}/{type}") {
                val me = call.me
                val id = call.uuid("id")
                val type = call.fileType()
                fun checkOwner() = records[id]?.let { if (it.installationId != me) fail(HttpStatusCode.Forbidden, "id", "foreign", "record belongs to another installation") }
                synchronized(lock) { checkOwner() }
                var meta: RecordParams? = null
                val tmp = File(blobs, "$id.$type.${Uuid.random()}.part")
                try {
                    var got = false
                    call.receiveMultipart(formFieldLimit = Long.MAX_VALUE).forEachPart { part ->
                        if (part is PartData.FormItem && part.name == "meta") meta = json.decodeFromString<RecordParams>(part.value)
                        if (part is PartData.FileItem && part.name == "media") { part.provider().copyAndClose(tmp.writeChannel()); got = true }
                        part.dispose()
                    }
                    if (!got) fail(HttpStatusCode.BadRequest, "media", "missing", "no 'media' part")
                    if (type == RecordFileType.Thumb && meta == null) fail(HttpStatusCode.BadRequest, "meta", "missing", "no 'meta' part")
                    synchronized(lock) {
                        checkOwner()
                        val m = meta
                        val rec = records[id]?.let { if (m == null) it else it.copy(name = m.name, path = m.path, size = m.size, cre = m.cre) }
                            ?: m?.toRecord(id, false, false, false, me, now())
                            ?: fail(HttpStatusCode.NotFound, "id", "unknown", "no record $id; post its meta first")
                        Files.move(tmp.toPath(), blob(id, type).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                        records[id] = if (type == RecordFileType.File) rec.copy(synced = true) else rec.copy(thumbSynced = true)
                    }
                } finally {
                    tmp.delete()
                }
                call.respond(HttpStatusCode.Created)
            }

            get("records/by-device/{iid}/{id}/{type}/raw") {
                val iid = call.uuid("iid")
                val id = call.uuid("id")
                val type = call.fileType()
                val file = synchronized(lock) {
                    requireAccess(call.me, iid)
                    records[id]?.takeIf { it.installationId == iid && it.deletedAt == null }?.let { blob(id, type) }
                }?.takeIf { it.isFile } ?: fail(HttpStatusCode.NotFound, "id", "missing", "no ${type.name.lowercase()} for record $id")
                call.respondFile(file)
            }

            post("records/by-device/{iid}/request") {
                val me = call.me
                val iid = call.uuid("iid")
                val p = call.receive<RequestParams>()
                val (req, created) = synchronized(lock) {
                    if (!linked(me, iid)) fail(HttpStatusCode.Forbidden, "iid", "forbidden", "not linked to $iid")
                    requests.values.find { it.init == me && it.key == p.initKey }?.let { return@synchronized apiReq(it) to false }
                    if (p.records.any { records[it]?.installationId != iid })
                        fail(HttpStatusCode.UnprocessableEntity, "records", "unknown", "every record must belong to $iid")
                    val r = Req(Uuid.random(), me, iid, p.initKey, now(), p.records.distinct()).also { requests[it.id] = it }
                    apiReq(r) to true
                }
                if (created) push(iid, Message.RecordRequest(req))
                call.respond(if (created) HttpStatusCode.Created else HttpStatusCode.OK, ApiSuccessResponse(req))
            }

            get("records/request/{id}") {
                val id = call.uuid("id")
                val req = synchronized(lock) {
                    val r = requests[id] ?: fail(HttpStatusCode.NotFound, "id", "unknown", "no request $id")
                    if (call.me != r.init && call.me != r.recv) fail(HttpStatusCode.Forbidden, "id", "forbidden", "not part of request $id")
                    apiReq(r)
                }
                call.respond(ApiSuccessResponse(req))
            }

            post("records/failed/{requestId}/{recordId}") {
                val rid = call.uuid("requestId")
                val recId = call.uuid("recordId")
                synchronized(lock) {
                    val r = requests[rid] ?: fail(HttpStatusCode.NotFound, "requestId", "unknown", "no request $rid")
                    if (call.me != r.init && call.me != r.recv) fail(HttpStatusCode.Forbidden, "requestId", "forbidden", "not part of request $rid")
                    if (recId !in r.records) fail(HttpStatusCode.NotFound, "recordId", "unknown", "record $recId is not in request $rid")
                    r.failed += recId
                }
                call.respond(HttpStatusCode.OK)
            }

            delete("records") {
                val me = call.me
                val gone = call.receive<List<Pair<Uuid, Instant>>>()
                synchronized(lock) {
                    gone.forEach { (id, at) -> records[id]?.takeIf { it.installationId == me }?.let { records[id] = it.copy(deletedAt = at) } }
                }
                call.respond(HttpStatusCode.OK)
            }

            webSocket("live", handler = live)
        }
    }
}
