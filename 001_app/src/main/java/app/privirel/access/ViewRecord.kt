package app.privirel.access

import app.privirel.access.db.Installation
import app.privirel.access.db.Record
import app.privirel.access.db.RecordWithSaved
import app.privirel.access.repo.env
import java.io.File
import kotlin.uuid.Uuid

enum class MediaType { Image, Video }

/**
 * What the gallery shows of a record: this device's files come from disk, a peer's thumbnails
 * from the backend (loaded through the shared client, which adds the credentials).
 */
sealed interface ViewRecord {
    val id: Uuid
    val name: String
    val path: String
    val thumb: Any

    /**
     * A folder, shown by its newest record's thumbnail.
     */
    data class Directory(val record: Record, val installation: Installation) : ViewRecord {
        override val id get() = record.id
        /**
         * The folder's last path segment: "/home/Pictures/a" gives "a".
         */
        override val name get() = record.path.substringAfterLast('/')
        override val path get() = record.path
        override val thumb get() = thumbOf(installation.self, record.installation_id, record.id, record.path, record.name)
    }

    /**
     * A photo or video; dir is where a peer's record is saved when downloaded.
     */
    data class Media(val record: RecordWithSaved, val self: Boolean, val dir: File) : ViewRecord {
        constructor(record: RecordWithSaved, installation: Installation, dir: File) : this(record, installation.self, dir)

        override val id get() = record.id
        override val name get() = record.name
        override val path get() = record.path
        val size get() = record.size
        val cre get() = record.cre
        /**
         * Decided by the name's extension, ignoring case: "CLIP.MOV" is a Video, and any extension
         * not in videoExtensions gives Image.
         */
        val type get() = if (videoExtensions.any { name.lowercase().endsWith(it) }) MediaType.Video else MediaType.Image
        /**
         * This device's file stays where it was indexed. A peer's copy keeps only its name and is
         * looked for under dir.
         */
        val file get() = if (self) File(path, name) else File(dir, name)
        override val thumb get() = thumbOf(self, record.installation_id, id, path, name)
        val saved get() = record.saved
        val synced get() = record.synced
        val failed get() = record.requestFailed
        val requested get() = record.requested

        companion object {
            fun fromRecord(self: Boolean, record: RecordWithSaved, dir: File) = Media(record, self, dir)
        }
    }
}

private val videoExtensions = listOf(".mp4", ".mov", ".mkv", ".mpeg", ".avi", ".webm", ".m4v")

/**
 * Own records load from disk. A peer's thumbnail is a backend URL built from the installation id
 * and the record id.
 */
private fun thumbOf(self: Boolean, iid: Uuid, id: Uuid, path: String, name: String): Any =
    if (self) File(path, name) else "${env.origin}/api/v1/records/by-device/$iid/$id/thumb/raw"
