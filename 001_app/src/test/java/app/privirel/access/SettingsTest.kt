package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord
import app.privirel.access.repo.RepoResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class SettingsTest {
    /**
     * Runs one of the presenter's request handlers and answers with the snackbar's message.
     */
    private suspend fun CoroutineScope.message(handler: suspend (SnackbarHostState) -> Unit): String {
        val snackbar = SnackbarHostState()
        val job = launch { handler(snackbar) }
        val shown = withTimeout(10.seconds) {
            while (snackbar.currentSnackbarData == null) delay(20)
            snackbar.currentSnackbarData!!
        }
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

        field.value = "000000"
        assertEquals("Unknown error, please try again later.",
            message { presenter.linkDevice(SettingsEvent.Link("000000"), it, field) })
        assertEquals("000000", field.value)

        val given = (code.data as app.privirel.access.api.ApiInstallationLinkRequest).code
        field.value = given
        assertEquals("Device linked!", message { presenter.linkDevice(SettingsEvent.Link(given), it, field) })
        assertEquals("", field.value)
    }

    @Test
    fun `renaming keeps the editor open when the backend refuses the name`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        val presenter = SettingsPresenter(RecordingNavigator(), device.installationRepo)
        val editing = mutableStateOf(true)

        assertEquals("Failed to change name, please try again later.",
            message { presenter.renameDevice(SettingsEvent.SaveEdit(" "), it, editing) })
        assertEquals(true, editing.value)

        assertEquals("Changed name!", message { presenter.renameDevice(SettingsEvent.SaveEdit("Kitchen"), it, editing) })
        assertEquals(false, editing.value)
        assertEquals("Kitchen", device.db.installationQueries.self().executeAsOne().name)
    }

    @Test
    fun `logging out clears every table and returns to the gallery`() = runBlocking {
        val (device, _) = TestDevices.newDevice()
        val db = device.db
        val self = assertIs<RepoResult.Data<*>>(device.installationRepo.sync())
        val iid = (self.data as app.privirel.access.db.Installation).id
        val record = Uuid.random()
        db.recordQueries.save(app.privirel.access.db.Record(
            record, "a.jpg", "/p", 1, 1, false, false, false, false, 0, iid, Clock.System.now(), null))
        db.recordQueries.saveInitRequest(Uuid.random(), iid, Clock.System.now())
        db.recordQueries.saveRequestLink(RequestLink(Uuid.random(), record, false, false))
        db.recordQueries.saveSavedRecord(SavedRecord(record))

        val navigator = RecordingNavigator()
        val presenter = ResetPresenter(navigator, device.installationRepo)
        val run = async { present { presenter.present() } }
        withTimeout(10.seconds) { while (navigator.roots.isEmpty()) delay(20) }
        run.cancel()

        assertEquals(listOf<Any>(GalleryScreen.Overview()), navigator.roots)
        assertEquals(null, db.installationQueries.self().executeAsOneOrNull())
        assertEquals(emptyList(), db.installationQueries.listLinks().executeAsList())
        assertEquals(emptyList(), db.recordQueries.list(iid).executeAsList())
        assertEquals(emptyList(), db.recordQueries.listRequests().executeAsList())
    }
}
