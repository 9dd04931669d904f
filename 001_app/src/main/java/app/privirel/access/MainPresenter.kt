/*
 * Builds the Circuit UI state for the gallery's three screens: Overview, Directory and Detail. On
 * each composition it first requests storage permission if needed. It then resolves the
 * installation, which is the linked peer's when the screen carries a linkId and the device's own
 * otherwise, and reports Setup until that arrives. The peer list and active-request count are
 * retained flows collected on every screen. Each screen branch then builds its own state and event
 * sink, and events shared by all screens go through presentCommonSink. A mutex lets only one
 * download confirmation run at a time.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import app.privirel.access.app.bytesToHumanReadableSize
import app.privirel.access.app.dateTimeFormat
import app.privirel.access.common.AppPermission
import app.privirel.access.common.PermissionState
import app.privirel.access.common.isGranted
import app.privirel.access.common.rememberPermissionState
import app.privirel.access.db.Installation
import app.privirel.access.device.FileOpener
import app.privirel.access.repo.InstallationRepository
import app.privirel.access.repo.RecordRepository
import app.privirel.access.repo.env

import com.diamondedge.logging.logging
import com.torrevik.core.rememberDragSelectState
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.retained.collectAsRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.internal.StableCoroutineScope
import com.slack.circuit.runtime.internal.rememberStableCoroutineScope
import com.slack.circuit.runtime.presenter.Presenter

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Assisted
import dev.zacsweers.metro.AssistedFactory
import dev.zacsweers.metro.AssistedInject

import java.io.File

import kotlin.time.Instant
import kotlin.uuid.Uuid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.format

@AssistedInject
class MainPresenter(
	@Assisted val screen: GalleryScreen,
	@Assisted val navigator: Navigator,
	private val installationRepo: InstallationRepository,
	val recordRepo: RecordRepository,
	val fileOpener: FileOpener,
) : Presenter<GalleryState> {
	/**
	 * Circuit builds the presenter through this factory, supplying the screen and navigator, while
	 * the repositories and file opener come from the AppScope graph.
	 */
	@CircuitInject(GalleryScreen::class, AppScope::class)
	@AssistedFactory
	fun interface Factory {
		fun create(screen: GalleryScreen, navigator: Navigator): MainPresenter
	}

	@Composable
	override fun present(): GalleryState {
		// The callback only logs. The effect below is keyed on the permission status, so it
		// re-runs when the result changes the status.
		val storagePermission = rememberPermissionState(AppPermission.Storage) { granted, _ ->
			log.i { "storage-permission-cb: granted=$granted" }
		}
		// Re-runs whenever the status changes and asks again only while the permission is not
		// granted.
		LaunchedEffect(storagePermission.status, PermissionEffect(storagePermission, this))

		val scope = rememberStableCoroutineScope()
		log.i { "screen: $screen (origin: ${env.origin}, dl: ${fileOpener.downloadsDir})" }

		// The flow is retained, so the query is not restarted on recomposition. The value stays
		// null until the repository emits.
		val installationState by rememberRetained {
			log.i { "querying installation..." }
			screen.linkId?.let { installationRepo.oneByLink(it) } ?: installationRepo.self()
		}.collectAsRetainedState(null)
		// Nothing below this line is composed until an installation exists, so every screen shows
		// Setup first.
		val installation = installationState ?: return GalleryState.Setup
		// Keyed on the installation id, so a change of installation starts the scan check again.
		LaunchedEffect(installation.id, GalleryEffect(installation, this, scope))

		// only ever matters for Overview, not used in Detail or Directory
		val peers by rememberRetained {
			// Each emitted list of links is logged and then wrapped by DeviceDropdownFlow; the
			// dropdown starts with an empty list.
			installationRepo.listLinks()
				.onEach { links -> log.i { "links: ${links.size}" } }
				.let(::DeviceDropdownFlow)
		}.collectAsRetainedState(emptyList())
		// used by Overview and Directory, not by Detail
		val activeRequests by rememberRetained { recordRepo.countActiveRequests() }.collectAsRetainedState(null)

		return when (screen) {
			is GalleryScreen.Overview -> {
				// The peer row starts out visible, and TogglePeers flips this retained flag.
				var showPeers by rememberRetained { mutableStateOf(true) }
				val dsState = rememberDragSelectState<ViewRecord.Directory>()
				// Keyed on installation.id, so selecting another peer re-queries directories
				// instead of keeping the old list.
				val recordDirectories by rememberRetained(installation.id) {
					log.i { "list-directories - iid=${installation.id}, screen=$screen" }
					recordRepo.listDirectories(installation.id)
						.map { dirs -> dirs.map { ViewRecord.Directory(it, installation) } }
				}.collectAsRetainedState(emptyList())
				GalleryState.Overview(
					linkId = screen.linkId,
					showPeers = showPeers,
					peers = peers,
					records = recordDirectories,
					dsState = dsState,
					activeRequests = activeRequests,
					eventSink = { event ->
						when (event) {
							is GalleryEvent.Common -> presentCommonSink(this, event)
							is GalleryEvent.Overview.TogglePeers -> showPeers = !showPeers
							is GalleryEvent.Overview.SelectPeer -> navigator.resetRoot(GalleryScreen.Overview(event.linkId))
							is GalleryEvent.Overview.Open -> navigator.goTo(screen.openDir(event.dir.path))
						}
					}
				)
			}
			is GalleryScreen.Directory -> {
				val dsState = rememberDragSelectState<ViewRecord.Media>()
				val records by rememberRetained {
					log.i { "list-records - iid=${installation.id}, screen=$screen" }
					// For example, the path "a/Camera" maps to local files in downloadsDir/Camera.
					val dirName = screen.path.substringAfterLast('/')
					val recordDir = File(fileOpener.downloadsDir, dirName)
					recordRepo.listRecords(installation.id, screen.path)
						.map { list -> list.map { ViewRecord.Media(it, installation, recordDir) } }
				}.collectAsRetainedState(emptyList())
				val snackbar = rememberRetained { SnackbarHostState() }
				// A non-null value means a download confirmation is pending; setting it back to
				// null dismisses the confirmation.
				var download by rememberRetained { mutableStateOf<DownloadRequest?>(null) }
				val dlMutex = rememberRetained { Mutex() }
				GalleryState.Directory(
					self = installation.self,
					path = screen.path,
					records = records,
					dsState = dsState,
					download = download,
					activeRequests = activeRequests,
					snackbarHost = snackbar,
					eventSink = { event ->
						when (event) {
							is GalleryEvent.Common -> presentCommonSink(this, event)
							is GalleryEvent.Directory.View -> {
								// Records on the device's own installation, or ones already saved,
								// open directly. Other records produce a single-record download
								// request.
								if (installation.self || event.record.saved) {
									navigator.goTo(screen.viewMedia(event.record.id))
								} else if (!event.record.requested) {
									// records already requested are not requested again
									download = DownloadRequest(Uuid.random(), listOf(event.record.id))
								}
							}
							is GalleryEvent.Directory.ConfirmDownload -> {
								// only one confirmation is processed at a time
								if (dlMutex.tryLock()) {
									// tryLock fails while an earlier confirmation is still
									// running, so repeated taps are dropped instead of queued.
									// invokeOnCompletion unlocks after success, failure or
									// cancellation.
									scope.launch {
										// If the request was dismissed before the coroutine ran,
										// nothing is sent, but the mutex is still released on
										// completion.
										val request = download ?: return@launch
										try {
											// Selection and the pending request are cleared only
											// after the repository call succeeds. On an exception
											// the request stays set, so the dialog remains open
											// for a retry, and the error text is shown in the
											// snackbar.
											recordRepo.requestDownload(installation.id, request)
											dsState.disableSelectionMode()
											download = null
										} catch (e: Exception) {
											snackbar.showSnackbar(e.message ?: e.toString())
										}
									}.invokeOnCompletion { dlMutex.unlock() }
								}
							}
							is GalleryEvent.Directory.Download -> download =
								DownloadRequest(Uuid.random(), dsState.selected.map { it.id })
							is GalleryEvent.Directory.DismissDownload -> download = null
							is GalleryEvent.Directory.OpenDownloads -> navigator.goTo(StatusScreen)
						}
					}
				)
			}
			is GalleryScreen.Detail -> {
				val detailState by rememberRetained {
					println("computing detail...")
					// A record id with no match yields null, which keeps the screen in Loading.
					recordRepo.one(screen.recordId).map { record ->
						record?.let {
							ViewRecord.Media(
								it,
								installation,
								File(fileOpener.downloadsDir, it.path.substringAfterLast('/'))
							)
						}
					}
				}.collectAsRetainedState(null)
				// Loading receives whether navigator.peek() returns a screen, and it keeps
				// handling the common events such as Back.
				val detail = detailState ?: return GalleryState.Loading(navigator.peek() != null) { event ->
					presentCommonSink(this, event)
				}
				var info by rememberRetained { mutableStateOf<RecordInfo?>(null) }
				GalleryState.Detail(
					self = installation.self,
					record = detail,
					info = info,
					eventSink = { event ->
						when (event) {
							is GalleryEvent.Common -> presentCommonSink(this, event)
							is GalleryEvent.Detail.ViewInfo -> {
								// The info is computed only when requested, from the record
								// already loaded, and is cleared again by DismissInfo.
								val size = detail.size.bytesToHumanReadableSize()
								// cre is treated as epoch milliseconds and shown in the device's
								// current default time zone.
								val cre = Instant.fromEpochMilliseconds(detail.cre)
									.toLocalDateTime(TimeZone.currentSystemDefault()).format(dateTimeFormat)
								info = RecordInfo(detail.name, detail.path, size, installation.name, cre)
							}
							is GalleryEvent.Detail.DismissInfo -> info = null
						}
					}
				)
			}
		}
	}

	companion object {
		val log = logging()

		/**
		 * Navigation for events that every gallery screen shares: Settings and OpenDownloads push
		 * a screen, and Back pops the current one.
		 */
		private fun presentCommonSink(presenter: MainPresenter, event: GalleryEvent.Common) = when (event) {
			is GalleryEvent.Common.Settings -> presenter.navigator.goTo(SettingsScreen)
			is GalleryEvent.Common.OpenDownloads -> presenter.navigator.goTo(StatusScreen)
			is GalleryEvent.Common.Back -> presenter.navigator.pop()
		}
	}
}

@Composable
private fun PermissionEffect(
	storagePermission: PermissionState,
	presenter: MainPresenter
): suspend CoroutineScope.() -> Unit {
	// Remembered per permission state and presenter, so LaunchedEffect receives the same lambda
	// instance across recompositions.
	return remember(storagePermission, presenter) {
		{
			if (!storagePermission.status.isGranted()) {
				storagePermission.launchPermissionRequest()
			}
		}
	}
}

@Composable
private fun GalleryEffect(
	installation: Installation,
	presenter: MainPresenter,
	scope: StableCoroutineScope
): suspend CoroutineScope.() -> Unit {
	// The scan runs only for the device's own installation. It is launched in the presenter's
	// retained scope rather than in the effect's coroutine, so it is not bound to that effect's
	// lifetime.
	return remember(installation, presenter, scope) {
		{
			if (installation.self) {
				scope.launch {
					presenter.recordRepo.scan(installation.id, presenter.fileOpener.downloadsDir)
				}
			}
		}
	}
}
