/*
 * Opens the app's SQLite file in the user data directory through JDBC and wraps it in the
 * SQLDelight Database with column adapters. createDatabase first calls createDriver, which creates
 * the schema before returning the driver. It then stores UUID columns as text, instant columns as
 * ISO-8601 text and the platform column as its enum name.
 */
package app.privirel.access.app

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.EnumColumnAdapter
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import app.privirel.access.api.ApiInstallation
import app.privirel.access.db.Database
import app.privirel.access.db.Installation
import app.privirel.access.db.InstallationLink
import app.privirel.access.db.Record
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord
import app.privirel.access.repo.env

import ca.gosyer.appdirs.AppDirs

import com.diamondedge.logging.logging

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn

import java.io.File

import kotlin.time.Instant
import kotlin.uuid.Uuid

@SingleIn(AppScope::class)
@Inject
class DriverFactory(private val appDirs: AppDirs) {

    private val log = logging("db")

    fun createDriver(): SqlDriver {
        val dir = File(appDirs.getUserDataDir())
        // mkdirs returns false both when the directory already exists and when creation fails, so
        // a false in the log does not by itself mean an error.
        val mkdirs = dir.mkdirs()
        log.info { "dir: $dir (mkdirs: $mkdirs)" }
        // Production builds use access-anywhere.db and all other builds use
        // access-anywhere-dev.db, which keeps the two databases apart in the same directory.
        val filename = "access-anywhere" + (if (env.prod) "" else "-dev") + ".db"
        val dbFile = File(dir, filename)
        val conn = "jdbc:sqlite:$dbFile"
        log.info { "conn: $conn" }

        val driver: SqlDriver = JdbcSqliteDriver(conn)
        // Schema creation runs on every call, whether the file is new or already exists.
        Database.Schema.create(driver)
        return driver
    }
}

fun createDatabase(driverFactory: DriverFactory): Database {
    println("[+] creating database!")
    val driver = driverFactory.createDriver()
    // Every UUID column, including foreign keys such as installation_id, uses the same text
    // adapter, so joins compare identical string forms.
    return Database(
        driver = driver,
        installationAdapter = Installation.Adapter(
            idAdapter = UuidAdapter,
            osAdapter = EnumColumnAdapter<ApiInstallation.Platform>(),
            created_atAdapter = dateAdapter,
            deleted_atAdapter = dateAdapter,
        ),
        installationLinkAdapter = InstallationLink.Adapter(
            idAdapter = UuidAdapter,
            peer_idAdapter = UuidAdapter,
            created_atAdapter = dateAdapter,
            deleted_atAdapter = dateAdapter,
        ),
        recordAdapter = Record.Adapter(
            idAdapter = UuidAdapter,
            installation_idAdapter = UuidAdapter,
            created_atAdapter = dateAdapter,
            deleted_atAdapter = dateAdapter,
        ),
        requestAdapter = Request.Adapter(
            idAdapter = UuidAdapter,
            init_idAdapter = UuidAdapter,
            recv_idAdapter = UuidAdapter,
            created_atAdapter = dateAdapter,
        ),
        requestLinkAdapter = RequestLink.Adapter(
            request_idAdapter = UuidAdapter,
            record_idAdapter = UuidAdapter,
        ),
        savedRecordAdapter = SavedRecord.Adapter(
            record_idAdapter = UuidAdapter,
        )
    )
}

/**
 * A Uuid encodes to its 36-character hyphenated string, and Uuid.parse reads that string back to
 * an equal Uuid. A malformed stored string makes parse throw.
 */
val UuidAdapter = object : ColumnAdapter<Uuid, String> {
    override fun decode(databaseValue: String): Uuid {
        return Uuid.parse(databaseValue)
    }

    override fun encode(value: Uuid): String {
        return value.toString()
    }
}

/**
 * Reinterprets the same bits as signed or unsigned without changing them, so a stored byte of -1
 * reads back as the UByte 255.
 */
val ubyteArrayAdapter = object : ColumnAdapter<UByteArray, ByteArray> {
    override fun decode(databaseValue: ByteArray): UByteArray {
        return databaseValue.asUByteArray()
    }

    override fun encode(value: UByteArray): ByteArray {
        return value.asByteArray()
    }
}

/**
 * Instants are stored as ISO-8601 UTC strings, and Instant.parse turns them back into instants.
 * Text in any other format makes decode throw.
 */
val dateAdapter = object : ColumnAdapter<Instant, String> {
    override fun decode(databaseValue: String): Instant {
        return Instant.parse(databaseValue)
    }

    override fun encode(value: Instant): String {
        return value.toString()
    }

}
