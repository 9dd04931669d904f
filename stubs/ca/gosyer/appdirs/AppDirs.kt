// Stand-in for AppDirs (not served here): only what this app calls.
package ca.gosyer.appdirs

import java.io.File

/** The names set in the AppDirs { } block. */
class AppDirsConfig internal constructor() {
    var appName: String = ""
    var appAuthor: String = ""
}

/**
 * Per-user folders of the app, under the user.home system property, so processes started with
 * different -Duser.home keep apart.
 */
class AppDirs(configure: AppDirsConfig.() -> Unit) {
    /**
     * The folder keeps the Linux layout on every OS here, unlike AppDirs, which picks a folder per
     * OS.
     */
    private val config = AppDirsConfig().apply(configure)

    /** The data folder: <user.home>/.local/share/<appName>. It is not created here. */
    fun getUserDataDir(): String =
        File(System.getProperty("user.home"), ".local/share/${config.appName}").path
}
