/*
 * Wraps the shared process function as a websocket session handler, capturing a RealTimeClient and
 * the self id and passing both along with each session.
 */
package app.privirel.access.repo

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.uuid.Uuid

internal class RealTimeClientSessionProcessorTwo(private val realTimeClient: RealTimeClient, private val self: Uuid) : suspend (DefaultClientWebSocketSession) -> Unit {
    override suspend fun invoke(session: DefaultClientWebSocketSession) =
        process(session, realTimeClient, self)
}
