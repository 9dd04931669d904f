package app.privirel.access

import app.privirel.access.api.ApiInstallation
import app.privirel.access.db.Installation
import app.privirel.access.db.Record
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The screens' presenters, made with the program's own graph's repositories as its factories make them.
 */
class ScreensTest {
    @Test
    fun `the gallery shows the first-time setup until this installation is registered`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        val sync = device.syncManager
        val presenter = MainPresenter(GalleryScreen.Overview(), RecordingNavigator(), device.installationRepo, sync.recordRepo, sync.fileOpener)
        var state: GalleryState? = null
        val run = launch { present { state = presenter.present() } }

        until { state != null }
        // Before registration the presenter reports Setup. A sync registers the installation, and
        // Overview follows.
        assertEquals(GalleryState.Setup, state)
        device.installationRepo.sync()
        until { state is GalleryState.Overview }
        run.cancel()
    }

    @Test
    fun `downloads status keeps a request active until each of its records is saved or failed, counting uploads not yet saved`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        val db = device.db
        val peer = Uuid.random()
        db.installationQueries.saveUnsafe(
            Installation(peer, false, null, "Phone", ApiInstallation.Platform.Android, "test", Clock.System.now(), null))
        /** A request to the peer with a record per (completed, failed) pair: uploaded unless failed, saved once completed. */
        fun request(vararg records: Pair<Boolean, Boolean>) = Uuid.random().also { id ->
            db.recordQueries.saveRequest(Request(id, null, peer, Clock.System.now()))
            records.forEach { (completed, failed) ->
                val record = Uuid.random()
                // The record counts as uploaded unless its link failed.
                db.recordQueries.save(Record(record, "$record.jpg", "/p", 1, 1, false, !failed, false, false, 0, peer, Clock.System.now(), null))
                if (completed) db.recordQueries.saveSavedRecord(SavedRecord(record))
                db.recordQueries.saveRequestLink(RequestLink(id, record, completed, failed))
            }
        }
        // One record saved and one uploaded but not saved, so the request stays active with synced
        // 1.
        val active = request(true to false, false to false)
        // One saved and the other failed, so nothing is outstanding: inactive with synced 0.
        val finished = request(true to false, false to true)

        var state: StatusState? = null
        val run = launch { present { state = StatusPresenter(RecordingNavigator(), device.syncManager.recordRepo).present() } }
        // Waits until both requests appear, in either list.
        until { state.let { it != null && it.activeRequests.size + it.inactiveRequests.size == 2 } }
        run.cancel()

        assertEquals(listOf(active to 1L), state!!.activeRequests.map { it.id to it.synced })
        assertEquals(listOf(finished to 0L), state!!.inactiveRequests.map { it.id to it.synced })
    }

    @Test
    fun `the permissions screen leaves once storage is granted, as the desktop always reports`() = runBlocking {
        val navigator = RecordingNavigator()
        // The desktop always reports storage granted, so the presenter pops without any Grant
        // event.
        val run = launch { present { PermissionsPresenter(navigator).present() } }
        until { navigator.pops > 0 }
        run.cancel()
    }
}
