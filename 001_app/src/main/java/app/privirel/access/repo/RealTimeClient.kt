/*
 * Keeps one live websocket to the server's /live path for the current installation and stores what
 * the server pushes into the installation and record repositories. connect follows the
 * installation id from installationRepository.self(). Through collectLatest, each new id cancels
 * the running loop and starts over, and a null id only waits. While an id is set, each session
 * runs process, which decodes every frame into a Message and passes it to handleMessage to be
 * saved. A session that fails or ends is retried after a ten-second pause.
 */
package app.privirel.access.repo

import app.privirel.access.api.Message
import com.diamondedge.logging.logging
import dev.zacsweers.metro.Inject
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.receiveDeserialized
import io.ktor.client.plugins.websocket.wss
import io.ktor.client.plugins.websocket.webSocket
import java.net.ConnectException
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Inject
class RealTimeClient(
  private val client: HttpClient,
  private val installationRepository: InstallationRepository,
  private val recordRepository: RecordRepository,
) {
  suspend fun connect() {
    log.i { "connect - initializing..." }
    // distinctUntilChanged keeps a repeated identical id from tearing down a working session, so
    // only a different id, or null, restarts the collector.
    installationRepository.self().map { it?.id }.distinctUntilChanged().collectLatest { self ->
      if (self == null) {
        log.w { "standby (reason: not authenticated)..." }
      } else {
        while (true) {
          log.i { "[$self] attempting to establish a connection..." }
          val shallCancel = try {
            if (env.secure) {
              // Both branches stay suspended for the whole session, because process loops until
              // the session's coroutine stops.
              client.wss(path = "/live") { process(self) }
            } else {
              client.webSocket(path = "/live") { process(self) }
            }
            log.e { "websocket returned?" }
            false
          } catch (err: CancellationException) {
            log.w { "cancelled" }
            // Only this collector's own cancellation ends the loop; a session cancelled by itself
            // is retried.
            !currentCoroutineContext().isActive
          } catch (err: Throwable) {
            // A closed socket shows up here as ClosedReceiveChannelException from
            // receiveDeserialized in process. Any other error, including a null from split in
            // handleMessage, is logged as unexpected but is still retried.
            if (err is ConnectException || err is ClosedReceiveChannelException) {
              log.w { "encountered network issue (assuming temporary): $err" }
            } else {
              log.e(err) { "encountered unexpected exception (assuming temporary): $err" }
            }
            false
          }
          log.i { "standby..." }
          // The pause comes before every retry, so a server that keeps dropping sessions is
          // contacted at most about once every ten seconds.
          delay(10.seconds)
          if (shallCancel) {
            break
          }
        }
      }
    }
  }

  internal suspend fun DefaultClientWebSocketSession.process(self: Uuid) {
    log.i { "connection established" }
    while (isActive) {
      val msg: Message = receiveDeserialized()
      log.d { "recv: $msg" }
      if (!handleMessage(self, msg)) {
        log.e { "failed to handle message: $msg, ignoring..." }
      }
    }
  }

  private fun handleMessage(self: Uuid, msg: Message): Boolean {
    when (msg) {
      is Message.RecordRequest -> {
        val req = msg.req
        log.i { "recv[rec-req] - saving: $req..." }
        recordRepository.saveRequest(req)
      }
      is Message.Link -> {
        val link = msg.link
        log.i { "recv[link] - saving: $link" }
        // The !! makes a link that split cannot resolve throw, which ends the session and sends
        // connect into its retry path. The peer is stored before the link that carries its id.
        val peer = link.split(self)!!.second
        installationRepository.savePeer(peer)
        installationRepository.saveLink(link, peer.id)
      }
      is Message.Status -> {
        val selfInstallation = msg.self
        val links = msg.links
        val requests = msg.requests
        log.i { "recv[status] - links: #${links.size}, requests: #${requests.size}, self: $selfInstallation" }
        links.forEach {
          // Status links are split against the id in the message, not the id that connect is
          // following.
          val peer = it.split(selfInstallation.id)!!.second
          log.i { "- linked peer: ${peer.name}-${peer.os}-${peer.id}" }
          installationRepository.savePeer(peer)
          installationRepository.saveLink(it, peer.id)
        }
        requests.forEach {
          log.i { "- req: $it" }
        }
        recordRepository.saveRequests(requests)
        // Self is updated only after every link and request has been saved.
        installationRepository.updateSelf(selfInstallation)
      }
      is Message.Notice -> {
        // only logged for debugging purposes
        log.d { "recv[notice] - ${msg.txt}" }
      }
      is Message.ServerStatus -> {
        // only logged for debugging purposes
        log.d { "recv[srv-status] - payload: $msg" }
      }
    }
    return true
  }

  companion object {
    private val log = logging("rt-client")
  }
}

/**
 * The session loop of [RealTimeClient], in the form its session blocks call it.
 */
internal suspend fun process(session: DefaultClientWebSocketSession, client: RealTimeClient, self: Uuid) =
  with(client) { session.process(self) }
