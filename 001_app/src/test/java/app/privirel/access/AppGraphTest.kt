package app.privirel.access

import app.privirel.access.repo.RepoResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.uuid.Uuid
import kotlinx.coroutines.runBlocking

class AppGraphTest {
    @Test
    fun `the first call registers the installation and later calls carry its credentials`() = runBlocking {
        val (graph, _) = TestDevices.newDevice()
        val repo = graph.syncManager.recordRepo
        val installations = graph.db.installationQueries
        assertNull(installations.self().executeAsOneOrNull())

        // Any repository call registers the installation first if there is none.
        repo.pull(Uuid.random(), null)
        val self = assertNotNull(installations.self().executeAsOneOrNull())
        // The secret issued at registration is 80 characters long.
        assertEquals(80, self.secret?.length)

        // The backend lets an installation read its own records only with its id and secret.
        assertIs<RepoResult.Data<Int>>(repo.pull(self.id, null))
        // The second call leaves the stored installation row unchanged.
        assertEquals(self, installations.self().executeAsOne())
    }
}
