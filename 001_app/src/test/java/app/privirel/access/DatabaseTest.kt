package app.privirel.access

import app.privirel.access.app.AppGraph
import app.privirel.access.db.Record
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Clock
import kotlin.uuid.Uuid

class DatabaseTest {
    @Test
    fun `records are saved and listed as one directory per folder, newest first`() {
        val (graph: AppGraph, _) = TestDevices.newDevice()
        val records = graph.db.recordQueries
        val iid = Uuid.random()
        // Ids differ only in their low half. cre orders the records within a folder.
        fun record(id: Int, path: String, cre: Long) = Record(
            Uuid.fromLongs(0, id.toLong()), "$id.jpg", path, 10, cre,
            false, false, false, false, 0, iid, Clock.System.now(), null,
        )
        records.save(record(1, "/home/Pictures/a", 100))
        records.save(record(2, "/home/Pictures/a", 300))
        records.save(record(3, "/home/Pictures/b", 200))
        // the newest of a folder is shown whatever its id
        records.save(record(4, "/home/Pictures/c", 500))
        records.save(record(5, "/home/Pictures/c", 400))

        assertEquals(5, records.list(iid).executeAsList().size)
        // c (500) comes before a (300), which comes before b (200). Folders are ordered by their
        // newest cre, and each is shown by that record.
        assertEquals(
            listOf("/home/Pictures/c" to "4.jpg", "/home/Pictures/a" to "2.jpg", "/home/Pictures/b" to "3.jpg"),
            records.listDirectories(iid).executeAsList().map { it.path to it.name },
        )
    }
}
