/*
 * Maps the os.name property to a platform value and offers JVM helpers built on it.
 */
package app.privirel.access.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.privirel.access.api.ApiInstallation

val platform: ApiInstallation.Platform
    get() {
        val system = System.getProperty("os.name").lowercase()

        // The win check comes first, so a name like "darwin" matches Windows before mac is tested.
        return when {
            system.contains("win") -> ApiInstallation.Platform.Windows
            system.contains("nix") || system.contains("nux") || system.contains("aix") -> ApiInstallation.Platform.Linux
            system.contains("mac") -> ApiInstallation.Platform.MacOS
            else -> ApiInstallation.Platform.Desktop
        }
    }

fun getHostname(): String {
    // Returns the enum constant's name, such as Linux, not the machine's network name.
    return platform.name
}

fun supportsScopedStorage(): Boolean = false

@Composable
fun createFileOpener(): FileOpener {
    // remember keeps one FileOpener across recompositions of the calling composable.
    return remember { FileOpener() }
}
