package app.privirel.access

import app.privirel.access.api.ApiInstallationLinkRequest
import app.privirel.access.app.DesktopAppGraph
import app.privirel.access.db.Installation
import app.privirel.access.repo.RepoResult
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.fail
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Two devices (the program's own graph over two homes) syncing through the backend replacement.
 */
class SyncTest {
    @Test
    fun `a scan indexes the images and videos under home and not other files`() = runBlocking {
        val (device, home) = TestDevices.newDevice()
        val self = device.register()
        val (image, video) = home.media("Holiday")

        // Registers, then scans this home.
        device.syncManager.recordRepo.scan(self, device.syncManager.fileOpener.downloadsDir)

        val indexed = device.db.recordQueries.list(self).executeAsList()
        // Only the PNG and the MP4 are indexed, not notes.txt. path is the parent folder.
        assertEquals(
            setOf(image, video).map { Triple(it.parent, it.name, it.length()) }.toSet(),
            indexed.map { Triple(it.path, it.name, it.size) }.toSet(),
        )
    }

    @Test
    fun `linking by code shows each device to the other`() = runBlocking {
        val (a, _) = TestDevices.newDevice()
        val (b, _) = TestDevices.newDevice()

        val (aId, bId) = link(a, b)

        assertEquals(listOf(bId), a.peers())
        assertEquals(listOf(aId), b.peers())
    }

    @Test
    fun `a peer's records are pulled, and a requested one is uploaded by the peer and downloaded`() = runBlocking {
        val (a, aHome) = TestDevices.newDevice()
        val (b, bHome) = TestDevices.newDevice()
        val (_, bId) = link(a, b)

        val (image, _) = b.share(bHome, bId, "Holiday")

        // Two records arrive: the PNG and the MP4.
        assertEquals(RepoResult.Data(2), a.syncManager.recordRepo.pull(bId, null))
        val pulled = a.db.recordQueries.list(bId).executeAsList()
        assertEquals(
            b.db.recordQueries.list(bId).executeAsList().map { listOf(it.id, it.path, it.name, it.size) }.toSet(),
            pulled.map { listOf(it.id, it.path, it.name, it.size) }.toSet(),
        )

        // B answers requests: it hears of them over its live connection and uploads the originals.
        launch { b.syncManager.connect() }
        launch { b.syncManager.monitorActiveRequests() }

        val repo = a.syncManager.recordRepo
        // Requests the PNG only, by the id pulled from B.
        repo.requestDownload(bId, DownloadRequest(Uuid.random(), listOf(pulled.single { it.name == image.name }.id)))
        // Nothing on A can complete the request before its own jobs run, so it is active now.
        assertEquals(1, repo.listActiveRequestsOnce().size)
        assertEquals(1, repo.countActiveRequests().first())

        // A runs what sync() runs; its live connection opens now, as after a restart, so the status
        // it receives lists its own pending request.
        TestDevices.useHome(aHome)
        launch { a.syncManager.connect() }
        launch { a.syncManager.monitorActiveRequests() }
        launch { a.syncManager.downloadRecords() }
        // Up to 60 s for B to upload and A to download; zero active requests means the link was
        // saved or failed.
        withTimeoutOrNull(60.seconds) { repo.countActiveRequests().first { it == 0 } }
            ?: fail("the request was still active after 60 s")

        assertEquals(emptyList(), repo.listActiveRequestsOnce())
        // Saved byte for byte under Downloads/QuaroLin/<folder> in A's home.
        assertContentEquals(image.readBytes(), File(aHome, "Downloads/QuaroLin/Holiday/${image.name}").readBytes())
        // Ends the live connections and loops of both devices, so runBlocking can return.
        coroutineContext.cancelChildren()
    }

    @Test
    fun `a folder whose files are gone on a device leaves its peers' gallery`() = runBlocking {
        val (a, _) = TestDevices.newDevice()
        val (b, bHome) = TestDevices.newDevice()
        val (_, bId) = link(a, b)
        val (image, video) = b.share(bHome, bId, "Garden")
        a.syncManager.recordRepo.pull(bId, null)
        // A single folder, the one holding both files.
        assertEquals(listOf(image.parent), a.db.recordQueries.listDirectories(bId).executeAsList().map { it.path })

        image.delete()
        video.delete()
        // B marks its records deleted and sends the deletions, so A's next pull drops the folder.
        b.syncManager.pushDeletions(bId)
        a.syncManager.recordRepo.pull(bId, null)

        assertEquals(emptyList(), a.db.recordQueries.listDirectories(bId).executeAsList())
    }

    /**
     * The device indexes media of its own under Pictures/<folder> and sends their previews, or their metadata
     * where no preview can be made; returns the PNG and the MP4.
     */
    private suspend fun DesktopAppGraph.share(home: File, self: Uuid, folder: String): Pair<File, File> {
        TestDevices.useHome(home)
        return home.media(folder).also {
            syncManager.recordRepo.scan(self, syncManager.fileOpener.downloadsDir)
            // The MP4 is random bytes, so no preview can be made. It is marked, and pushMeta then
            // sends its metadata.
            syncManager.pushPreviews(self)
            syncManager.pushMeta(self)
        }
    }

    /** Registers the device with the backend and returns its installation id. */
    private suspend fun DesktopAppGraph.register(): Uuid =
        assertIs<RepoResult.Data<Installation>>(installationRepo.sync()).data.id

    private suspend fun DesktopAppGraph.peers(): List<Uuid> =
        installationRepo.listLinks().first().filter { !it.self }.map { it.iid }

    /**
     * B links with a code A creates, as the settings screens do; returns A's and B's ids once A has
     * heard of the link over its live connection, which is closed again.
     */
    private suspend fun link(a: DesktopAppGraph, b: DesktopAppGraph): Pair<Uuid, Uuid> = coroutineScope {
        // Opened before linking, so A can hear of the link over its live connection.
        val live = launch { a.syncManager.connect() }
        val code = assertIs<RepoResult.Data<ApiInstallationLinkRequest>>(a.installationRepo.createLinkRequest()).data.code
        assertIs<RepoResult.Data<*>>(b.installationRepo.link(code))
        val aId = a.register()
        val bId = b.register()
        // Up to 30 s for A's links to list B.
        withTimeoutOrNull(30.seconds) { a.installationRepo.listLinks().first { links -> links.any { it.iid == bId } } }
            ?: fail("A did not learn of the link within 30 s")
        live.cancel()
        aId to bId
    }

    /** Pictures/<folder>/ under this home with a small PNG, a made-up MP4 and a text note; returns the PNG and the MP4. */
    private fun File.media(folder: String): Pair<File, File> {
        val dir = File(this, "Pictures/$folder").apply { mkdirs() }
        val image = File(dir, "photo.png")
        val pixels = BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB)
        // Each pixel's colour comes from x and y, so the image is not blank.
        for (x in 0 until 16) for (y in 0 until 12) pixels.setRGB(x, y, x * 0x100F00 + y * 0x15)
        check(ImageIO.write(pixels, "png", image))
        // 2048 random bytes: named .mp4 but not decodable, so no preview can be made.
        val video = File(dir, "clip.mp4").apply { writeBytes(Random.nextBytes(2048)) }
        // Not media; the scan must skip it.
        File(dir, "notes.txt").writeText("not a picture")
        return image to video
    }
}
