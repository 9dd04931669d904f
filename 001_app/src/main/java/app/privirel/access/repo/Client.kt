/*
 * Picks the target Environment from a system property, defines the shared Json settings and builds
 * the Ktor HttpClient. Default request settings point every call at that environment's protocol,
 * host and optional port under api/v1/. The client adds timeouts, typed resources, JSON content
 * negotiation, websockets with their own Json, and header-level logging sent to the debug log.
 */
package app.privirel.access.repo

import app.privirel.access.db.Database
import com.diamondedge.logging.logging
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.http.path
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.time.Duration.Companion.seconds

// The system property "access.env" names the Environment to run against (e.g. DevRelease); ProdRelease when unset.
val env: Environment = listOf(Environment.ProdRelease, Environment.ProdView, Environment.Dev, Environment.DevRelease)
    .firstOrNull { it.toString() == System.getProperty("access.env") } ?: Environment.ProdRelease
/**
 * Used by ContentNegotiation. Unknown keys are ignored only when env.prod is true, so outside
 * production an unexpected field makes decoding fail.
 */
val json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = env.prod
}

fun newHttpClient(db: Database, onUnauthorized: () -> Unit): HttpClient {
    val log = logging("http-client")
    log.d { "init (db: $db)" }
    // Websocket frames use this separate Json, which ignores unknown keys in every environment.
    val wsJson = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
    return HttpClient {

        // allow individual requests to override timeout
        install(HttpTimeout)

        // allow typed resource requests
        install(Resources)

        install(WebSockets) {
            // 15 seconds becomes a ping interval of 15000 ms.
            pingIntervalMillis = 15.seconds.inWholeMilliseconds
            contentConverter = KotlinxWebsocketSerializationConverter(wsJson)
        }

        install(ContentNegotiation) {
            json(json)
        }

        defaultRequest {
            host = env.host
            // The port is set only when the environment defines one; otherwise the URL keeps its
            // default port.
            env.port?.let { port = it }
            url {
                protocol = env.proto
                path("api/v1/")
            }
        }

        // forward ktor's http logging to the debug log
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    log.d { message }
                }
            }
            // HEADERS logs request and response lines and headers, but not bodies.
            level = LogLevel.HEADERS
        }
    }
}
