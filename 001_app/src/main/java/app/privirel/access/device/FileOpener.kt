/*
 * Opens files with the desktop's default application and provides an app folder inside the user's
 * Downloads directory.
 */
package app.privirel.access.device

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import java.awt.Desktop
import java.io.File

@SingleIn(AppScope::class)
@Inject
class FileOpener {

    val downloadsDir: File
        get() {
            val downloads = File(System.getProperty("user.home"), "Downloads")
            val appdir = File(downloads, "QuaroLin")
            appdir.mkdirs()
            return appdir
        }

    fun shareFile(file: File) {
        Desktop.getDesktop().open(file)
    }

    /**
     * Viewing uses the same default-application open as sharing.
     */
    fun viewFile(file: File) = shareFile(file)

    fun editFile(file: File): Unit = throw UnsupportedOperationException()
}
