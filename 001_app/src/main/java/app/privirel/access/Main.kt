/*
 * Boots the desktop app by creating the dependency graph, registering its image loader, and
 * opening a window that shows the graph's UI while a sync runs once in the background.
 */
package app.privirel.access

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import app.privirel.access.app.DesktopAppGraph
import dev.zacsweers.metro.createGraph
import coil3.SingletonImageLoader
import com.diamondedge.logging.logging
import kotlinx.coroutines.launch

fun main() {
    val appGraph = createGraph<DesktopAppGraph>()
    val log = logging()
    SingletonImageLoader.setSafe { appGraph.imageLoader }

    application {
        val scope = rememberCoroutineScope()
        // Keyed on Unit, so the sync starts once per composition and not on every recomposition.
        LaunchedEffect(Unit) {
            log.i { "launching sync..." }
            // The completion handler also runs on failure or cancellation, so this log line does
            // not prove the sync succeeded.
            scope.launch { appGraph.syncManager.sync() }.invokeOnCompletion { log.i { "sync completed" } }
        }
        Window(title = "Access Anywhere", onCloseRequest = ::exitApplication,) {
            appGraph.app()
        }

    }
}
