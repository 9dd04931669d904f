package app.privirel.access.app

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import app.privirel.access.db.Database
import app.privirel.access.repo.env

import ca.gosyer.appdirs.AppDirs

import com.diamondedge.logging.logging

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn

import java.io.File

@SingleIn(AppScope::class)
@Inject
class DriverFactory(private val appDirs: AppDirs) {

    private val log = logging("db")

    fun createDriver(): SqlDriver {
        val dir = File(appDirs.getUserDataDir())
        // Result is false when the directory already exists, so it is only logged.
        val mkdirs = dir.mkdirs()
        log.info { "dir: $dir (mkdirs: $mkdirs)" }
        // Non-prod builds write to a separate "-dev" database, keeping prod data untouched.
        val filename = "access-anywhere" + (if (env.prod) "" else "-dev") + ".db"
        val dbFile = File(dir, filename)
        val conn = "jdbc:sqlite:$dbFile"
        log.info { "conn: $conn" }

        val driver: SqlDriver = JdbcSqliteDriver(conn)
        // Schema creation runs on every call, so the file's existing tables must tolerate it.
        Database.Schema.create(driver)
        return driver
    }
}
