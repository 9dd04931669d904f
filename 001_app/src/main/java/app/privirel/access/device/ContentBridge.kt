/*
 * Finds image and video files under the user's home directory and keeps one database record per
 * file for the given owner. ContentBridge chooses home-relative roots by access level, then walks
 * each root on the IO dispatcher with a file visitor. Each file's probed content type, size and
 * date are checked against the stored record to decide whether a fresh record is saved. Roots
 * already walked are remembered, so later roots skip subtrees that were covered before.
 * getFileDate supplies the date from the file's basic attributes.
 */
package app.privirel.access.device

import app.privirel.access.app.logE
import app.privirel.access.db.Database
import app.privirel.access.db.Record
import app.privirel.access.db.RecordQueries
import app.privirel.access.repo.Access
import app.privirel.access.repo.env
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitResult.CONTINUE
import java.nio.file.FileVisitResult.SKIP_SUBTREE
import java.nio.file.FileVisitResult.TERMINATE
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import java.time.Instant
import javax.imageio.IIOException
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@SingleIn(AppScope::class)
@Inject
class ContentBridge(db: Database) : ContentBridgeIO() {

    val recordQueries: RecordQueries = db.recordQueries

    /** home-relative directories to scan, depending on the access level */
    val paths: List<String> = when (env.access) {
        Access.None -> emptyList()
        Access.Demo -> listOf("Pictures/demo")
        // The empty entry, listed last, resolves to the home directory itself, so its walk skips
        // the subtrees of every earlier root because those are already in queriedDirs.
        Access.Full -> listOf("Pictures", "Downloads", "Desktop", "Documents", "Videos", "Music", "")
    }

    override suspend fun query(self: Uuid) =
        withContext(Dispatchers.IO) {
            val home = System.getProperty("user.home")
            log.i { "query - home: $home" }

            // ref counts saved records, err counts files skipped for path, existence or metadata
            // problems, and noop counts unchanged files; all three are only logged at the end.
            var ref = 0
            var err = 0
            var noop = 0

            // Path.startsWith compares whole name elements, so a root "Pictures" does not cause
            // "Pictures2" to be skipped.
            val queriedDirs = mutableListOf<Path>()
            for (dir in paths) {
                val dirPath = File(home, dir)
                log.i { "query - enter: $dirPath" }
                (object : SimpleFileVisitor<Path>() {
                    override fun preVisitDirectory(path: Path, attr: BasicFileAttributes): FileVisitResult {
                        val fsPath = path.toString().separatorsToUnix()
                        // Ignore entries are matched as substrings of the slash-separated path, so
                        // "build/classes" is pruned at any depth, and this check runs before the
                        // duplicate-root check.
                        if (ignore.any { fsPath.contains(it) }) return SKIP_SUBTREE

                        val skip = queriedDirs.find { path.startsWith(it) }
                        return if (skip != null) {
                            log.d { "query.pre - dup subtree: $fsPath (skip: $skip)" }
                            SKIP_SUBTREE
                        } else CONTINUE
                    }

                    override fun visitFile(path: Path, attr: BasicFileAttributes): FileVisitResult {
                        // Once the coroutine is cancelled, the walk of the current root ends at
                        // the next file it visits.
                        if (!isActive) return TERMINATE

                        try {
                            // Files whose content type cannot be determined are skipped and not
                            // counted.
                            val type = Files.probeContentType(path) ?: return CONTINUE

                            if (!type.startsWith("image/") && !type.startsWith("video/")) return CONTINUE

                            /* guarantee linux style path separator (/) for all platforms */
                            val fsPath = path.toString().separatorsToUnix()
                            // For "/home/u/Pictures/a.png" the last slash splits it into dir
                            // "/home/u/Pictures" and name "a.png".
                            val sep = fsPath.lastIndexOf('/')
                            if (sep == -1) {
                                log.e { "query.visit - bogus path: $fsPath" }
                                err++
                                return CONTINUE
                            }
                            val dir = fsPath.take(sep)
                            val name = fsPath.substring(sep + 1/* skip past last separator */)

                            val fsFile: File = path.toFile()
                            val size = fsFile.length()
                            // The stored record is looked up before the existence check, so a
                            // record for a file that has vanished can be deleted.
                            val curr = recordQueries.find(dir, name, self).executeAsOneOrNull()
                            if (!fsFile.exists()) {
                                log.e { "query.visit - no entry: $fsPath" }
                                // drop the stale record of the vanished file
                                curr?.id?.let { recordQueries.delete(Clock.System.now(), it) }
                                err++
                                return CONTINUE
                            }
                            val fileDate = getFileDate(path)
                            if (fileDate == null) {
                                log.e { "query.visit - failed to read file meta: $fsPath" }
                                err++
                                return CONTINUE
                            }

                            // A record with a new random id is saved when none exists or when size
                            // or date differ; the previous record is not removed here.
                            if (curr == null || curr.size != size || curr.cre != fileDate) {
                                val rec = Record(
                                    Uuid.random(),
                                    name,
                                    dir,
                                    fsFile.length(),
                                    fileDate,
                                    false,
                                    false,
                                    false,
                                    false,
                                    0L,
                                    self,
                                    Clock.System.now(),
                                    null
                                )
                                recordQueries.save(rec)
                                ref++
                            } else {
                                noop++
                            }
                        } catch (e: IIOException) {
                            // unreadable image data, skipped silently
                        } catch (e: Throwable) {
                            // Any other failure is logged, the file is not counted and the walk
                            // continues.
                            log.logE("query.visit", e = e)
                        }
                        return CONTINUE
                    }

                    // Entries that cannot be opened or read are logged and the walk continues past
                    // them.
                    override fun visitFileFailed(path: Path, e: IOException): FileVisitResult {
                        log.w { "query.failed - path: $path, e: $e - continuing..." }
                        return CONTINUE
                    }
                }.let {
                    try {
                        // Errors that escape the visitor end only this root's walk; the loop moves
                        // on to the next root.
                        Files.walkFileTree(dirPath.toPath(), it)
                    } catch (e: NoSuchFileException) {
                        // if $HOME/dir not present, check next and next...
                        log.w { "query - no entry: $dirPath, skipping..." }
                    } catch (e: Throwable) {
                        log.logE("query", "dir: $dirPath, skipping...", e)
                    } finally {
                        val queried = dirPath.toPath()
                        log.i { "query - exit: $queried" }
                        // Runs in finally, so a root is marked as queried even when it was missing
                        // or its walk failed.
                        queriedDirs.add(queried)
                    }
                })
            }
            log.i { "query - new: #$ref, no-op: #$noop, err: #$err" }
        }

    /** best file 'date' metadata.
     * prefer creation date.
     * default to modification date. */
    internal fun getFileDate(path: Path): Long? {
        // An attribute read failure yields null, which the caller counts as an error.
        val attrs = try {
            Files.readAttributes(path, BasicFileAttributes::class.java)
        } catch (e: IOException) {
            return null
        }
        val cre = attrs.creationTime().parse()
        val mod = attrs.lastModifiedTime().parse()
        // Creation time wins when valid; with a creation time of 0 ms and a modification time of
        // 1700000000000 ms, the result is 1700000000000; null only when both are rejected.
        return cre ?: mod
    }

    /** epoch millis of this time, or null when it lies within the first second of the epoch or before it. */
    private fun FileTime.parse(): Long? {
        val dt = toInstant()
        val ts = toMillis()
        // A time of 500 ms fails the ts < 1000 check and gives null, and 1000 ms or any later time
        // is returned unchanged.
        return if (dt.isBefore(Instant.ofEpochSecond(1)) || dt == Instant.EPOCH || ts < 1000) null else ts
    }

    /**
     * Entries are substrings matched against directory paths in preVisitDirectory; files are never
     * tested against this list.
     */
    val ignore: List<String> = listOf(
        "Android/Sdk",
        "node_modules",
        ".idea",
        ".gradle",
        ".kotlin/metadata",
        "build/.transforms",
        "build/wasm/packages",
        "build/reports/configuration-cache",
        "build/tmp/kotlin-classes",
        "build/tmp/.cache/expanded/zip",
        "build/kspCaches",
        "build/generated",
        "build/intermediates",
        "build/jib-cache",
        "build/classes",
        "build/kotlin",
        "build/reports/configuration-cache",
        "QuaroLin"
    )

    val ignoreExt: List<String> = listOf(".class", ".jar", ".wasm", ".bin", ".xml", ".so")

    val ext: List<String> = listOf(".jpg", ".jpeg", ".png", ".mov", ".mp4", ".mkv", ".mpeg")
}
