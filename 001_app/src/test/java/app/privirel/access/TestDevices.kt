package app.privirel.access

import app.privirel.access.app.DesktopAppGraph
import app.privirel.access.backend.backend
import dev.zacsweers.metro.createGraph
import io.ktor.server.application.Application
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.io.File
import java.nio.file.Files

/**
 * The backend replacement on localhost:8080, started once per test run, and "devices": the
 * program's own graph, each over its own home folder.
 */
object TestDevices {
    /**
     * This init is declared before backend, so the property is set before the server starts.
     */
    init {
        // Environment.DevRelease points the client at localhost:8080; env reads this once.
        System.setProperty("access.env", "DevRelease")
    }

    private fun startBackend() =
        embeddedServer(CIO, port = 8080, host = "127.0.0.1", module = Application::backend).start(wait = false)

    /**
     * This starts the first time TestDevices is used. The object is initialised once per JVM, so
     * one server serves every test in the run.
     */
    private var backend = startBackend()

    /**
     * Runs [block] with the backend replacement unreachable; what it stored stays for its restart.
     */
    suspend fun withBackendDown(block: suspend () -> Unit) {
        // There is no grace period, so calls in flight fail rather than finish.
        backend.stop(0, 0)
        try {
            block()
        } finally {
            // This is in finally, so a block that throws still leaves the backend up for later
            // tests.
            backend = startBackend()
        }
    }

    /**
     * A new device whose database lives under a fresh home; user.home stays pointed at it.
     */
    fun newDevice(): Pair<DesktopAppGraph, File> {
        val home = Files.createTempDirectory("device").toFile()
        useHome(home)
        // db is read here, while user.home points at this home. A later newDevice or useHome moves
        // user.home.
        return createGraph<DesktopAppGraph>().also { it.db } to home
    }

    /**
     * The scans and the downloads folder follow user.home, so a test points it at the device it acts as.
     */
    fun useHome(home: File) {
        System.setProperty("user.home", home.path)
    }
}
