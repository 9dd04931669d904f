package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.privirel.access.api.ApiInstallation
import app.privirel.access.api.ApiInstallationLinkRequest
import app.privirel.access.db.Installation
import app.privirel.access.db.InstallationLink
import app.privirel.access.db.Record
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord
import app.privirel.access.repo.RepoResult
import java.io.File
import java.sql.DriverManager
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingsTest {
    /**
     * Runs one of the presenter's request handlers and answers with the snackbar's message.
     */
    private suspend fun CoroutineScope.message(handler: suspend (SnackbarHostState) -> Unit): String {
        // A fresh host per call, so the only snackbar shown is the handler's.
        val snackbar = SnackbarHostState()
        val job = launch { handler(snackbar) }
        until { snackbar.currentSnackbarData != null }
        val shown = snackbar.currentSnackbarData!!
        // The handler's showSnackbar suspends until dismissed. Dismissing first keeps join from
        // hanging.
        shown.dismiss()
        job.join()
        return shown.visuals.message
    }

    @Test
    fun `linking reports the result and clears the code only once linked`() = runBlocking {
        val (other, _) = TestDevices.newDevice()
        val (device, _) = TestDevices.newDevice()
        val presenter = SettingsPresenter(RecordingNavigator(), device.installationRepo)
        val code = assertIs<RepoResult.Data<*>>(other.installationRepo.createLinkRequest())
        val field: MutableState<String> = mutableStateOf("")

        // An unknown code fails and leaves the field as typed.
        field.value = "000000"
        assertEquals("Unknown error, please try again later.",
            message { presenter.linkDevice(SettingsEvent.Link("000000"), it, field) })
        assertEquals("000000", field.value)

        // A real code created by the other device links, and only then is the field cleared.
        val given = (code.data as app.privirel.access.api.ApiInstallationLinkRequest).code
        field.value = given
        assertEquals("Device linked!", message { presenter.linkDevice(SettingsEvent.Link(given), it, field) })
        assertEquals("", field.value)
    }

    @Test
    fun `a shown code stays until it expires while the backend cannot renew it`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        // Unlimited, so the collector never blocks on send.
        val codes = Channel<ApiInstallationLinkRequest?>(Channel.UNLIMITED)
        val run = launch { device.installationRepo.createLinkRequests().collect { codes.send(it) } }
        val shown = assertNotNull(codes.receive())
        TestDevices.withBackendDown {
            // With the backend down, the flow emits null, and only once the shown code's exp has
            // passed.
            assertNull(codes.receive())
            assertTrue(Clock.System.now() >= shown.exp)
        }
        run.cancel()
    }

    @Test
    fun `renaming closes the editor and keeps the new name`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        val presenter = SettingsPresenter(RecordingNavigator(), device.installationRepo)
        val editing = mutableStateOf(true)

        assertEquals("Changed name!", message { presenter.renameDevice(SettingsEvent.SaveEdit("Kitchen"), it, editing) })
        // A successful rename also closes the editor.
        assertEquals(false, editing.value)
        assertEquals("Kitchen", device.db.installationQueries.self().executeAsOne().name)
    }

    @Test
    fun `logging out clears every table and returns to the gallery`() = runBlocking {
        val (device, home) = TestDevices.newDevice()
        val db = device.db
        // Registration creates the installation row that the reset must clear.
        assertIs<RepoResult.Data<*>>(device.installationRepo.sync())
        val now = Clock.System.now()
        val peer = Uuid.random()
        db.installationQueries.saveUnsafe(Installation(peer, false, null, "Phone", ApiInstallation.Platform.Android, "test", now, null))
        db.installationQueries.saveLink(InstallationLink(Uuid.random(), peer, now, null))
        val record = Uuid.random()
        db.recordQueries.save(Record(record, "a.jpg", "/p", 1, 1, false, true, false, false, 0, peer, now, null))
        val request = Uuid.random()
        db.recordQueries.saveRequest(Request(request, null, peer, now))
        db.recordQueries.saveRequestLink(RequestLink(request, record, true, false))
        db.recordQueries.saveSavedRecord(SavedRecord(record))
        // Every table holds a row before the reset, so the empty check afterwards means something.
        val tables = listOf("installation", "installationLink", "record", "request", "requestLink", "savedRecord")
        assertEquals(tables, tables.filter { rows(home, it) > 0 })

        val navigator = RecordingNavigator()
        val presenter = ResetPresenter(navigator, device.installationRepo)
        val run = launch { present { presenter.present() } }
        until { navigator.roots.isNotEmpty() }
        run.cancel()

        // The reset makes the gallery overview the new root.
        assertEquals(listOf<Any>(GalleryScreen.Overview()), navigator.roots)
        assertEquals(emptyList(), tables.filter { rows(home, it) > 0 })
    }

    /** The rows of a table, read straight from the database file under the device's home. */
    private fun rows(home: File, table: String): Int =
        DriverManager.getConnection("jdbc:sqlite:${home.walk().single { it.extension == "db" }}").use {
            it.createStatement().executeQuery("SELECT count(*) FROM $table").getInt(1)
        }
}
