/*
 * Exposes a SQL database of records, requests, request links and saved-record markers as typed
 * reads and writes over a SqlDriver. Read methods come in pairs: a generic overload decodes each
 * cursor column through the injected adapters and hands it to a caller's mapper, and a plain
 * overload passes a mapper that builds the matching row class. Each returned Query registers
 * listeners on the tables its SQL reads. Each write ends with notifyQueries for the table it
 * changed, so observers re-run their queries after any write. The flags that the write methods set
 * on record and requestLink are the same columns the listing and count queries filter on, which
 * ties their results to the order of writes.
 */
package app.privirel.access.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Extends TransacterImpl, which provides driver, transactions, notifyQueries and createArguments
 * used throughout. The five adapters convert Kotlin types such as Uuid, Instant and
 * ApiInstallation.Platform to and from the strings stored in the columns. The same adapter encodes
 * on bind and decodes on read, so changing an adapter's encoding breaks lookups of rows that were
 * written with the old form.
 */
public class RecordQueries(
  driver: SqlDriver,
  private val recordAdapter: Record.Adapter,
  private val requestLinkAdapter: RequestLink.Adapter,
  private val requestAdapter: Request.Adapter,
  private val savedRecordAdapter: SavedRecord.Adapter,
  private val installationAdapter: Installation.Adapter,
) : TransacterImpl(driver) {
  /**
   * Reads the live records of one installation: ListQuery filters on installation_id and
   * deleted_at IS NULL. Cursor indexes 0 to 12 follow that SELECT's column order, so reordering
   * the SELECT needs the same change here. Column 12 is decoded only when non-null. Every other
   * column is force-unwrapped and throws if the database holds NULL there. There is no ORDER BY,
   * so row order is whatever SQLite produces.
   */
  public fun <T : Any> list(installation_id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = ListQuery(installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Builds a Record from the thirteen columns in SELECT order; installation_id_ is the row's own
   * value, equal to the argument because of the WHERE clause.
   */
  public fun list(installation_id: Uuid): Query<Record> = list(installation_id) { id, name, path,
      size, cre, starred, synced, thumbSynced, metaSynced, thumbGenFailures, installation_id_,
      created_at, deleted_at ->
    Record(
      id,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Counterpart of list for soft-deleted rows: the SQL keeps only rows with deleted_at set, which
   * is why column 12 is decoded without a null check and the mapper's deleted_at is non-null. Rows
   * enter this set when delete stamps them. They leave through removeAll, clearRecords, or a save
   * that writes a null deleted_at.
   */
  public fun <T : Any> deleted(installation_id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant,
  ) -> T): Query<T> = DeletedQuery(installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      recordAdapter.deleted_atAdapter.decode(cursor.getString(12)!!)
    )
  }

  /**
   * Same column order as list, but fills Deleted, whose deleted_at is non-null.
   */
  public fun deleted(installation_id: Uuid): Query<Deleted> = deleted(installation_id) { id, name,
      path, size, cre, starred, synced, thumbSynced, metaSynced, thumbGenFailures,
      installation_id_, created_at, deleted_at ->
    Deleted(
      id,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Yields at most one request: the newest by created_at among rows with a non-null init_id, so
   * rows stored by saveInitRequest, which writes NULL there, never appear. The WHERE clause is
   * what makes the force-unwrap of column 1 hold. The Query listens on request only, so it re-runs
   * after saveRequest, saveInitRequest, removeRequest or clearRequests. An empty table gives no
   * row, for example a null from executeAsOneOrNull.
   */
  public fun <T : Any> getLatestRemoteRequest(mapper: (
    id: Uuid,
    init_id: Uuid,
    recv_id: Uuid,
    created_at: Instant,
  ) -> T): Query<T> = Query(-2072632449, arrayOf("request"), driver, "Record.sq",
      "getLatestRemoteRequest",
      """
      |SELECT request.id, request.init_id, request.recv_id, request.created_at FROM request WHERE init_id IS NOT NULL ORDER BY request.created_at DESC LIMIT 1
      """.trimMargin()) { cursor ->
    mapper(
      requestAdapter.idAdapter.decode(cursor.getString(0)!!),
      requestAdapter.init_idAdapter.decode(cursor.getString(1)!!),
      requestAdapter.recv_idAdapter.decode(cursor.getString(2)!!),
      requestAdapter.created_atAdapter.decode(cursor.getString(3)!!)
    )
  }

  /**
   * Wraps the four request columns in GetLatestRemoteRequest unchanged.
   */
  public fun getLatestRemoteRequest(): Query<GetLatestRemoteRequest> =
      getLatestRemoteRequest { id, init_id, recv_id, created_at ->
    GetLatestRemoteRequest(
      id,
      init_id,
      recv_id,
      created_at
    )
  }

  /**
   * Lists every link of one request, completed and failed ones included, in no set order. The two
   * Boolean columns hold whatever saveRequestLink, markAsFailed and markLinkAsCompleted last
   * wrote.
   */
  public fun <T : Any> listRequestLinks(request_id: Uuid, mapper: (
    request_id: Uuid,
    record_id: Uuid,
    completed: Boolean,
    failed: Boolean,
  ) -> T): Query<T> = ListRequestLinksQuery(request_id) { cursor ->
    mapper(
      requestLinkAdapter.request_idAdapter.decode(cursor.getString(0)!!),
      requestLinkAdapter.record_idAdapter.decode(cursor.getString(1)!!),
      cursor.getBoolean(2)!!,
      cursor.getBoolean(3)!!
    )
  }

  /**
   * Builds RequestLink values in the column order request_id, record_id, completed, failed.
   */
  public fun listRequestLinks(request_id: Uuid): Query<RequestLink> = listRequestLinks(request_id) {
      request_id_, record_id, completed, failed ->
    RequestLink(
      request_id_,
      record_id,
      completed,
      failed
    )
  }

  /**
   * Returns each request whose recv_id has an installation row, newest first, with four link
   * counters from correlated subqueries. count is all links, failed is links with failed = 1,
   * saved is links with completed = 1, and synced is links whose record has synced = 1 and no
   * savedRecord row. Example: four links, one failed, two completed, and one pointing at a synced
   * record with no savedRecord row gives 4, 1, 2, 1. The counters can overlap, since a completed
   * link can also have a synced, unsaved record.
   */
  public fun <T : Any> listRequests(mapper: (
    id: Uuid,
    init_id: Uuid?,
    recv_id: Uuid,
    created_at: Instant,
    os: ApiInstallation.Platform,
    name: String,
    count: Long,
    failed: Long,
    saved: Long,
    synced: Long,
  ) -> T): Query<T> = Query(1838800341, arrayOf("request", "installation", "requestLink", "record",
      "savedRecord"), driver, "Record.sq", "listRequests", """
  |SELECT req.id, req.init_id, req.recv_id, req.created_at, installation.os, installation.name,
  |  -- all links
  |  (SELECT count(*) FROM requestLink rl WHERE rl.request_id = req.id) AS count,
  |  -- links where upload failed (synced never 1)
  |  (SELECT count(*) FROM requestLink rl WHERE rl.request_id = req.id AND rl.failed = 1) AS failed,
  |  -- links saved locally
  |  --(SELECT count(*) FROM requestLink rl JOIN savedRecord sr ON sr.record_id = rl.record_id WHERE rl.request_id = req.id) AS saved,
  |  (SELECT count(*) FROM requestLink rl WHERE rl.request_id = req.id AND rl.completed = 1) AS saved,
  |  -- links where no local save exists and but already synced
  |  (SELECT count(*) FROM requestLink rl JOIN record r ON r.id = rl.record_id AND r.synced = 1 LEFT JOIN savedRecord sr ON sr.record_id = rl.record_id WHERE rl.request_id = req.id AND sr.record_id IS NULL) AS synced
  |FROM request AS req
  |JOIN installation ON installation.id = req.recv_id
  |ORDER BY req.created_at DESC
  """.trimMargin()) { cursor ->
    mapper(
      requestAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)?.let { requestAdapter.init_idAdapter.decode(it) },
      requestAdapter.recv_idAdapter.decode(cursor.getString(2)!!),
      requestAdapter.created_atAdapter.decode(cursor.getString(3)!!),
      installationAdapter.osAdapter.decode(cursor.getString(4)!!),
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Copies the ten columns into ListRequests. The Query built by the generic overload listens on
   * all five tables the SQL reads, so markAsSynced, saveSavedRecord, link writes and installation
   * changes all refresh these counters.
   */
  public fun listRequests(): Query<ListRequests> = listRequests { id, init_id, recv_id, created_at,
      os, name, count, failed, saved, synced ->
    ListRequests(
      id,
      init_id,
      recv_id,
      created_at,
      os,
      name,
      count,
      failed,
      saved,
      synced
    )
  }

  /**
   * The SQL ends in LIMIT 1, so each execution yields at most the single next link. A link
   * qualifies when completed = 0, its request has init_id NULL (the shape saveInitRequest writes)
   * and its record has synced = 1. failed = 1 does not exclude it. The newest request wins, and
   * within it the greatest record_id compared as stored text. saved is 1 when the LEFT JOIN finds
   * a savedRecord row. Only after markLinkAsCompleted or removeRequestLinks on the returned pair
   * does the next call return a different link.
   */
  public fun <T : Any> listOutstandingDownloads(mapper: (
    request_id: Uuid,
    record_id: Uuid,
    completed: Boolean,
    failed: Boolean,
    path: String,
    name: String,
    size: Long,
    installation_id: Uuid,
    saved: Boolean,
  ) -> T): Query<T> = Query(41567490, arrayOf("requestLink", "record", "savedRecord", "request"),
      driver, "Record.sq", "listOutstandingDownloads", """
  |SELECT rl.request_id, rl.record_id, rl.completed, rl.failed, record.path, record.name, record.size, record.installation_id, sr.record_id IS NOT NULL AS saved
  |FROM requestLink rl
  |JOIN request ON request.id = rl.request_id AND rl.completed = 0 AND request.init_id IS NULL
  |JOIN record ON record.id = rl.record_id AND record.synced = 1
  |LEFT JOIN savedRecord sr ON sr.record_id = record.id
  |ORDER BY request.created_at DESC, rl.record_id DESC
  |LIMIT 1
  """.trimMargin()) { cursor ->
    mapper(
      requestLinkAdapter.request_idAdapter.decode(cursor.getString(0)!!),
      requestLinkAdapter.record_idAdapter.decode(cursor.getString(1)!!),
      cursor.getBoolean(2)!!,
      cursor.getBoolean(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(7)!!),
      cursor.getBoolean(8)!!
    )
  }

  /**
   * Fills ListOutstandingDownloads with the link's keys and flags, then the record's path, name,
   * size and installation_id, then saved.
   */
  public fun listOutstandingDownloads(): Query<ListOutstandingDownloads> =
      listOutstandingDownloads { request_id, record_id, completed, failed, path, name, size,
      installation_id, saved ->
    ListOutstandingDownloads(
      request_id,
      record_id,
      completed,
      failed,
      path,
      name,
      size,
      installation_id,
      saved
    )
  }

  /**
   * Looks up one live record by id through recordWithSaved, whose rows carry three extra Boolean
   * columns, saved, requested and requestFailed, at cursor indexes 13 to 15. Soft-deleted rows are
   * filtered out, so after delete this returns nothing while get still finds the row. OneQuery
   * listens on record, savedRecord and requestLink, so saving, unsaving or changing a link re-runs
   * it.
   */
  public fun <T : Any> one(id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
    saved: Boolean,
    requested: Boolean,
    requestFailed: Boolean,
  ) -> T): Query<T> = OneQuery(id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) },
      cursor.getBoolean(13)!!,
      cursor.getBoolean(14)!!,
      cursor.getBoolean(15)!!
    )
  }

  /**
   * Maps to RecordWithSaved; id_ is the column value, named apart from the id argument.
   */
  public fun one(id: Uuid): Query<RecordWithSaved> = one(id) { id_, name, path, size, cre, starred,
      synced, thumbSynced, metaSynced, thumbGenFailures, installation_id, created_at, deleted_at,
      saved, requested, requestFailed ->
    RecordWithSaved(
      id_,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id,
      created_at,
      deleted_at,
      saved,
      requested,
      requestFailed
    )
  }

  /**
   * Reads a record by id with no deleted_at filter, so soft-deleted rows come back too. one is the
   * live-only lookup that also has the extra flags. GetQuery listens on record only.
   */
  public fun <T : Any> get(id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = GetQuery(id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Same mapping to Record as list, using id_ for the column value.
   */
  public fun get(id: Uuid): Query<Record> = get(id) { id_, name, path, size, cre, starred, synced,
      thumbSynced, metaSynced, thumbGenFailures, installation_id, created_at, deleted_at ->
    Record(
      id_,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id,
      created_at,
      deleted_at
    )
  }

  /**
   * Both path and name must match exactly, and deleted rows are excluded.
   */
  public fun <T : Any> find(
    path: String,
    name: String,
    installation_id: Uuid,
    mapper: (
      id: Uuid,
      name: String,
      path: String,
      size: Long,
      cre: Long,
      starred: Boolean,
      synced: Boolean,
      thumbSynced: Boolean,
      metaSynced: Boolean,
      thumbGenFailures: Long,
      installation_id: Uuid,
      created_at: Instant,
      deleted_at: Instant?,
    ) -> T,
  ): Query<T> = FindQuery(path, name, installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * All three arguments must match together; FindQuery binds path, name and installation_id at
   * indexes 0, 1 and 2. The SQL has no LIMIT. If two live rows share path and name in one
   * installation, both are returned, and executeAsOne would throw.
   */
  public fun find(
    path: String,
    name: String,
    installation_id: Uuid,
  ): Query<Record> = find(path, name, installation_id) { id, name_, path_, size, cre, starred,
      synced, thumbSynced, metaSynced, thumbGenFailures, installation_id_, created_at, deleted_at ->
    Record(
      id,
      name_,
      path_,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Picks the one record of an installation with thumbSynced = 0 and the largest cre. Repeated
   * calls walk records newest first, as markAsThumbSynced or markAsThumbGenFailed moves each one
   * off 0. Rows that markAsThumbGenFailed set to 2 stay out until resetThumbGenFailed puts them
   * back to 0. deleted_at is not checked, so soft-deleted rows still qualify.
   */
  public fun <T : Any> unsyncedThumb(installation_id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = UnsyncedThumbQuery(installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Builds a Record for the single row UnsyncedThumbQuery picked.
   */
  public fun unsyncedThumb(installation_id: Uuid): Query<Record> = unsyncedThumb(installation_id) {
      id, name, path, size, cre, starred, synced, thumbSynced, metaSynced, thumbGenFailures,
      installation_id_, created_at, deleted_at ->
    Record(
      id,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Counts every row matching the unsyncedThumb filter, not just the one it returns. With five
   * records at thumbSynced = 0 this gives 5 while unsyncedThumb gives one row. count(*) always
   * yields exactly one row, 0 when nothing matches, so the force-unwrap holds.
   */
  public fun unsyncedThumbCount(installation_id: Uuid): Query<Long> =
      UnsyncedThumbCountQuery(installation_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns up to 50 records of an installation with metaSynced = 0 and thumbSynced = 2, largest
   * cre first. The result can be handed to markAsMetaSynced as one collection. In this class only
   * markAsThumbGenFailed writes the value 2, so a row appears here only after that call.
   * Soft-deleted rows are not filtered.
   */
  public fun <T : Any> unsyncedMeta(installation_id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = UnsyncedMetaQuery(installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Builds a Record for each of the up to 50 rows.
   */
  public fun unsyncedMeta(installation_id: Uuid): Query<Record> = unsyncedMeta(installation_id) {
      id, name, path, size, cre, starred, synced, thumbSynced, metaSynced, thumbGenFailures,
      installation_id_, created_at, deleted_at ->
    Record(
      id,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Counts all rows matching the unsyncedMeta filter, without its LIMIT. With 120 matching rows,
   * unsyncedMeta returns 50 and this returns 120. After markAsMetaSynced on that batch, the count
   * drops to 70.
   */
  public fun unsyncedMetaCount(installation_id: Uuid): Query<Long> =
      UnsyncedMetaCountQuery(installation_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Lists the live records of one installation whose path equals the argument exactly, largest cre
   * first, each with the three recordWithSaved flags. Equality is plain text comparison, so
   * records stored under longer paths beginning with the same text are not included.
   */
  public fun <T : Any> listRecords(
    installation_id: Uuid,
    path: String,
    mapper: (
      id: Uuid,
      name: String,
      path: String,
      size: Long,
      cre: Long,
      starred: Boolean,
      synced: Boolean,
      thumbSynced: Boolean,
      metaSynced: Boolean,
      thumbGenFailures: Long,
      installation_id: Uuid,
      created_at: Instant,
      deleted_at: Instant?,
      saved: Boolean,
      requested: Boolean,
      requestFailed: Boolean,
    ) -> T,
  ): Query<T> = ListRecordsQuery(installation_id, path) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) },
      cursor.getBoolean(13)!!,
      cursor.getBoolean(14)!!,
      cursor.getBoolean(15)!!
    )
  }

  /**
   * Maps each row to RecordWithSaved; path_ is the row's path and equals the path argument.
   */
  public fun listRecords(installation_id: Uuid, path: String): Query<RecordWithSaved> =
      listRecords(installation_id, path) { id, name, path_, size, cre, starred, synced, thumbSynced,
      metaSynced, thumbGenFailures, installation_id_, created_at, deleted_at, saved, requested,
      requestFailed ->
    RecordWithSaved(
      id,
      name,
      path_,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at,
      saved,
      requested,
      requestFailed
    )
  }

  /**
   * Returns one live record per distinct path of an installation, ordered by that record's cre
   * descending. Example: path A holds live rows with cre 9, 9 and 4, and path B one row with cre
   * 7. The inner query drops A's cre-4 row and keeps the two cre-9 rows plus B's row. MAX(id)
   * keeps the cre-9 A row whose encoded id sorts highest as text. The result is that A row, then
   * B's row.
   */
  public fun <T : Any> listDirectories(installation_id: Uuid, mapper: (
    id: Uuid,
    name: String,
    path: String,
    size: Long,
    cre: Long,
    starred: Boolean,
    synced: Boolean,
    thumbSynced: Boolean,
    metaSynced: Boolean,
    thumbGenFailures: Long,
    installation_id: Uuid,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = ListDirectoriesQuery(installation_id) { cursor ->
    mapper(
      recordAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(10)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Builds a Record for each per-path representative.
   */
  public fun listDirectories(installation_id: Uuid): Query<Record> =
      listDirectories(installation_id) { id, name, path, size, cre, starred, synced, thumbSynced,
      metaSynced, thumbGenFailures, installation_id_, created_at, deleted_at ->
    Record(
      id,
      name,
      path,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Joins savedRecord to record and keeps rows for the given installation and exact path.
   * deleted_at is not checked, so a soft-deleted record with a savedRecord row still appears.
   * Column 0 is savedRecord.record_id, which equals the record id in column 1 by the join. Every
   * record column therefore sits one index later than in the other record queries. There is no
   * ORDER BY.
   */
  public fun <T : Any> listSavedRecords(
    installation_id: Uuid,
    path: String,
    mapper: (
      record_id: Uuid,
      id: Uuid,
      name: String,
      path: String,
      size: Long,
      cre: Long,
      starred: Boolean,
      synced: Boolean,
      thumbSynced: Boolean,
      metaSynced: Boolean,
      thumbGenFailures: Long,
      installation_id: Uuid,
      created_at: Instant,
      deleted_at: Instant?,
    ) -> T,
  ): Query<T> = ListSavedRecordsQuery(installation_id, path) { cursor ->
    mapper(
      savedRecordAdapter.record_idAdapter.decode(cursor.getString(0)!!),
      recordAdapter.idAdapter.decode(cursor.getString(1)!!),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!,
      cursor.getLong(10)!!,
      recordAdapter.installation_idAdapter.decode(cursor.getString(11)!!),
      recordAdapter.created_atAdapter.decode(cursor.getString(12)!!),
      cursor.getString(13)?.let { recordAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Copies both ids and the record columns into ListSavedRecords.
   */
  public fun listSavedRecords(installation_id: Uuid, path: String): Query<ListSavedRecords> =
      listSavedRecords(installation_id, path) { record_id, id, name, path_, size, cre, starred,
      synced, thumbSynced, metaSynced, thumbGenFailures, installation_id_, created_at, deleted_at ->
    ListSavedRecords(
      record_id,
      id,
      name,
      path_,
      size,
      cre,
      starred,
      synced,
      thumbSynced,
      metaSynced,
      thumbGenFailures,
      installation_id_,
      created_at,
      deleted_at
    )
  }

  /**
   * Hard-deletes every record whose id is in the collection, in one statement. Because the SQL
   * text depends on the collection size, it runs with a null identifier instead of a fixed one.
   * Only record is notified. This statement does not touch requestLink or savedRecord rows that
   * refer to the removed ids.
   */
  public fun removeAll(id: Collection<Uuid>): QueryResult<Long> {
    // createArguments yields one placeholder per element; three ids give a list of three
    // placeholders, bound below at indexes 0, 1 and 2.
    val idIndexes = createArguments(count = id.size)
    return driver.execute(null, """DELETE FROM record WHERE id IN $idIndexes""", id.size) {
          // forEachIndexed indexes follow the collection's iteration order, which is the order the
          // placeholders are bound in; ids are encoded with the same adapter save uses, so the
          // stored text matches.
          id.forEachIndexed { index, id_ ->
            bindString(index, recordAdapter.idAdapter.encode(id_))
          }
        }.also {
      // Runs in also, after execute has returned, so listeners on record are told only once the
      // delete has been issued.
      notifyQueries(-947348470) { emit ->
        emit("record")
      }
    }
  }

  /**
   * Deletes one request row by id and notifies request observers such as listRequests and
   * getLatestRemoteRequest. The statement touches only request; removeRequestLinks removes the
   * links.
   */
  public fun removeRequest(id: Uuid): QueryResult<Long> {
    val result = driver.execute(-767772552, """DELETE FROM request WHERE id = ?""", 1) {
          bindString(0, requestAdapter.idAdapter.encode(id))
        }
    notifyQueries(-767772552) { emit ->
      emit("request")
    }
    return result
  }

  /**
   * Deletes every link of one request regardless of its completed or failed flags. Afterwards
   * listRequests reports zero in all four counters for that request, and listOutstandingDownloads
   * can no longer return those links.
   */
  public fun removeRequestLinks(request_id: Uuid): QueryResult<Long> {
    val result = driver.execute(1847841, """DELETE FROM requestLink WHERE request_id = ?""", 1) {
          bindString(0, requestLinkAdapter.request_idAdapter.encode(request_id))
        }
    notifyQueries(1847841) { emit ->
      emit("requestLink")
    }
    return result
  }

  /**
   * Soft-deletes a record by stamping deleted_at. The deleted_at IS NULL guard makes a repeat call
   * change nothing, so deleting at t1 and again at t2 keeps t1. Afterwards the row drops out of
   * list, one, find, listRecords and listDirectories and shows up in deleted.
   */
  public fun delete(deleted_at: Instant?, id: Uuid): QueryResult<Long> {
    val result = driver.execute(941631294,
        """UPDATE record SET deleted_at = ? WHERE id = ? AND deleted_at IS NULL""", 2) {
          // A null argument binds SQL NULL, which only matches rows already null, so such a call
          // leaves the record live.
          bindString(0, deleted_at?.let { recordAdapter.deleted_atAdapter.encode(it) })
          bindString(1, recordAdapter.idAdapter.encode(id))
        }
    notifyQueries(941631294) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Sets thumbSynced to 1 with no condition on its current value. That removes the record from
   * unsyncedThumb and its count, and also from unsyncedMeta, which requires 2.
   */
  public fun markAsThumbSynced(id: Uuid): QueryResult<Long> {
    val result = driver.execute(-362427106, """UPDATE record SET thumbSynced = 1 WHERE id = ?""", 1)
        {
          bindString(0, recordAdapter.idAdapter.encode(id))
        }
    notifyQueries(-362427106) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Writes 2 into thumbSynced, the value unsyncedThumb skips and unsyncedMeta requires. This
   * statement leaves thumbGenFailures unchanged.
   */
  public fun markAsThumbGenFailed(id: Uuid): QueryResult<Long> {
    val result = driver.execute(-633667447, """UPDATE record SET thumbSynced = 2 WHERE id = ?""", 1)
        {
          bindString(0, recordAdapter.idAdapter.encode(id))
        }
    notifyQueries(-633667447) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Moves an installation's rows from thumbSynced 2 back to 0, so unsyncedThumb offers them again,
   * but only while thumbGenFailures is below 3. A row with 2 failures is reset; one with 3 stays
   * at 2. Within this class only save writes thumbGenFailures, so the counter must arrive through
   * a saved Record for this cap to take effect.
   */
  public fun resetThumbGenFailed(installation_id: Uuid): QueryResult<Long> {
    val result = driver.execute(-1825756429,
        """UPDATE record SET thumbSynced = 0 WHERE thumbSynced = 2 AND thumbGenFailures < 3 AND installation_id = ?""",
        1) {
          bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
        }
    notifyQueries(-1825756429) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Sets metaSynced = 1 on every listed id in one statement. It is built like removeAll, with one
   * placeholder per id and a null identifier. The listed rows then leave unsyncedMeta and
   * unsyncedMetaCount.
   */
  public fun markAsMetaSynced(id: Collection<Uuid>): QueryResult<Long> {
    val idIndexes = createArguments(count = id.size)
    return driver.execute(null, """UPDATE record SET metaSynced = 1 WHERE id IN $idIndexes""",
        id.size) {
          id.forEachIndexed { index, id_ ->
            bindString(index, recordAdapter.idAdapter.encode(id_))
          }
        }.also {
      notifyQueries(649002481) { emit ->
        emit("record")
      }
    }
  }

  /**
   * Sets synced = 1. This makes the record's pending links eligible for listOutstandingDownloads
   * and lets them count toward listRequests' synced column while no savedRecord row exists.
   */
  public fun markAsSynced(id: Uuid): QueryResult<Long> {
    val result = driver.execute(1864543372, """UPDATE record SET synced = 1 WHERE id = ?""", 1) {
          bindString(0, recordAdapter.idAdapter.encode(id))
        }
    notifyQueries(1864543372) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Flags one link, chosen by its request and record pair, as failed. This raises listRequests'
   * failed counter, but listOutstandingDownloads still returns the link because it filters only on
   * completed.
   */
  public fun markAsFailed(request_id: Uuid, record_id: Uuid): QueryResult<Long> {
    val result = driver.execute(1470059599,
        """UPDATE requestLink SET failed = 1 WHERE request_id = ? AND record_id = ?""", 2) {
          bindString(0, requestLinkAdapter.request_idAdapter.encode(request_id))
          bindString(1, requestLinkAdapter.record_idAdapter.encode(record_id))
        }
    notifyQueries(1470059599) { emit ->
      emit("requestLink")
    }
    return result
  }

  /**
   * Upserts a full record with INSERT OR REPLACE. In SQLite a conflicting row is deleted and the
   * new one inserted, so every column, deleted_at included, takes its value from record. Saving a
   * Record whose deleted_at is null therefore brings a soft-deleted row back into the live
   * queries. Bind indexes 0 to 12 follow the column list in the SQL.
   */
  public fun save(record: Record): QueryResult<Long> {
    val result = driver.execute(251702224,
        """INSERT OR REPLACE INTO record (id, name, path, size, cre, starred, synced, thumbSynced, metaSynced, thumbGenFailures, installation_id, created_at, deleted_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
        13) {
          bindString(0, recordAdapter.idAdapter.encode(record.id))
          bindString(1, record.name)
          bindString(2, record.path)
          bindLong(3, record.size)
          bindLong(4, record.cre)
          bindBoolean(5, record.starred)
          bindBoolean(6, record.synced)
          bindBoolean(7, record.thumbSynced)
          bindBoolean(8, record.metaSynced)
          bindLong(9, record.thumbGenFailures)
          bindString(10, recordAdapter.installation_idAdapter.encode(record.installation_id))
          bindString(11, recordAdapter.created_atAdapter.encode(record.created_at))
          // A null deleted_at is bound as SQL NULL, which every live-row filter treats as not
          // deleted.
          bindString(12, record.deleted_at?.let { recordAdapter.deleted_atAdapter.encode(it) })
        }
    notifyQueries(251702224) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Stores a request with init_id fixed to NULL in the SQL text. Such rows are the ones
   * listOutstandingDownloads draws links from, and getLatestRemoteRequest skips them. INSERT OR
   * REPLACE means a conflicting row is replaced by these values.
   */
  public fun saveInitRequest(
    id: Uuid,
    recv_id: Uuid,
    created_at: Instant,
  ): QueryResult<Long> {
    val result = driver.execute(1848888687,
        """INSERT OR REPLACE INTO request(id, init_id, recv_id, created_at) VALUES (?, NULL, ?, ?)""",
        3) {
          bindString(0, requestAdapter.idAdapter.encode(id))
          bindString(1, requestAdapter.recv_idAdapter.encode(recv_id))
          bindString(2, requestAdapter.created_atAdapter.encode(created_at))
        }
    notifyQueries(1848888687) { emit ->
      emit("request")
    }
    return result
  }

  /**
   * Stores a request exactly as given, init_id included. A null init_id is bound as NULL, making
   * the row behave like one written by saveInitRequest in every query here.
   */
  public fun saveRequest(request: Request): QueryResult<Long> {
    val result = driver.execute(-2055932769,
        """INSERT OR REPLACE INTO request (id, init_id, recv_id, created_at) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(0, requestAdapter.idAdapter.encode(request.id))
          bindString(1, request.init_id?.let { requestAdapter.init_idAdapter.encode(it) })
          bindString(2, requestAdapter.recv_idAdapter.encode(request.recv_id))
          bindString(3, requestAdapter.created_atAdapter.encode(request.created_at))
        }
    notifyQueries(-2055932769) { emit ->
      emit("request")
    }
    return result
  }

  /**
   * Upserts a link with both flags as supplied. If the row conflicts with an existing one,
   * completed and failed are replaced by the new values rather than merged with the old ones.
   */
  public fun saveRequestLink(requestLink: RequestLink): QueryResult<Long> {
    val result = driver.execute(582988089,
        """INSERT OR REPLACE INTO requestLink (request_id, record_id, completed, failed) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(0, requestLinkAdapter.request_idAdapter.encode(requestLink.request_id))
          bindString(1, requestLinkAdapter.record_idAdapter.encode(requestLink.record_id))
          bindBoolean(2, requestLink.completed)
          bindBoolean(3, requestLink.failed)
        }
    notifyQueries(582988089) { emit ->
      emit("requestLink")
    }
    return result
  }

  /**
   * Writes both flags in one statement. thumbSynced is bound through bindBoolean, so this stores 0
   * or 1 and takes a row out of the state markAsThumbGenFailed sets.
   */
  public fun updateSynced(
    synced: Boolean,
    thumbSynced: Boolean,
    id: Uuid,
  ): QueryResult<Long> {
    val result = driver.execute(212499958,
        """UPDATE record SET synced = ?, thumbSynced = ? WHERE id = ?""", 3) {
          bindBoolean(0, synced)
          bindBoolean(1, thumbSynced)
          bindString(2, recordAdapter.idAdapter.encode(id))
        }
    notifyQueries(212499958) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Sets completed = 1 on one link. That raises listRequests' saved counter and excludes the link
   * from listOutstandingDownloads, so the next call there returns another link or none.
   */
  public fun markLinkAsCompleted(request_id: Uuid, record_id: Uuid): QueryResult<Long> {
    val result = driver.execute(-1358422881,
        """UPDATE requestLink SET completed = 1 WHERE request_id = ? AND record_id = ?""", 2) {
          bindString(0, requestLinkAdapter.request_idAdapter.encode(request_id))
          bindString(1, requestLinkAdapter.record_idAdapter.encode(record_id))
        }
    notifyQueries(-1358422881) { emit ->
      emit("requestLink")
    }
    return result
  }

  /**
   * Adds a savedRecord row for the record id. This sets saved in listOutstandingDownloads, takes
   * the record's links out of listRequests' synced counter, and adds the record to
   * listSavedRecords.
   */
  public fun saveSavedRecord(savedRecord: SavedRecord): QueryResult<Long> {
    val result = driver.execute(-540868664,
        """INSERT OR REPLACE INTO savedRecord (record_id) VALUES (?)""", 1) {
          bindString(0, savedRecordAdapter.record_idAdapter.encode(savedRecord.record_id))
        }
    notifyQueries(-540868664) { emit ->
      emit("savedRecord")
    }
    return result
  }

  /**
   * Removes the savedRecord rows for one record id, which reverses those same effects on
   * listOutstandingDownloads, listRequests and listSavedRecords.
   */
  public fun deleteSavedRecord(record_id: Uuid): QueryResult<Long> {
    val result = driver.execute(-972180582, """DELETE FROM savedRecord WHERE record_id = ?""", 1) {
          bindString(0, savedRecordAdapter.record_idAdapter.encode(record_id))
        }
    notifyQueries(-972180582) { emit ->
      emit("savedRecord")
    }
    return result
  }

  /**
   * Removes every record row for every installation, not just one. Each clear method notifies only
   * its own table. Queries that also join record, such as listRequests and
   * listOutstandingDownloads, still re-run because they listen on record.
   */
  public fun clearRecords(): QueryResult<Long> {
    val result = driver.execute(-2087934328, """DELETE FROM record""", 0)
    notifyQueries(-2087934328) { emit ->
      emit("record")
    }
    return result
  }

  /**
   * Removes all requests. Links stay in requestLink unless clearRequestLink also runs;
   * listOutstandingDownloads then finds none of them, since its inner join on request drops them.
   */
  public fun clearRequests(): QueryResult<Long> {
    val result = driver.execute(104521790, """DELETE FROM request""", 0)
    notifyQueries(104521790) { emit ->
      emit("request")
    }
    return result
  }

  /**
   * Removes all links, which zeroes every listRequests counter and empties
   * listOutstandingDownloads.
   */
  public fun clearRequestLink(): QueryResult<Long> {
    val result = driver.execute(-43701137, """DELETE FROM requestLink""", 0)
    notifyQueries(-43701137) { emit ->
      emit("requestLink")
    }
    return result
  }

  /**
   * Removes all savedRecord rows, clearing listSavedRecords and the saved flag in
   * listOutstandingDownloads.
   */
  public fun clearSavedRecords(): QueryResult<Long> {
    val result = driver.execute(-1834556107, """DELETE FROM savedRecord""", 0)
    notifyQueries(-1834556107) { emit ->
      emit("savedRecord")
    }
    return result
  }

  /**
   * Keeps the bound installation_id and runs its SELECT afresh on every execute. Listeners go on
   * record only, the one table the SQL reads.
   */
  private inner class ListQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    /**
     * addListener and removeListener must name the same tables, otherwise a removed listener would
     * stay attached to a table.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    /**
     * executeQuery binds arguments in the trailing block and passes the cursor to mapper; the 1
     * before it is the parameter count and must equal the placeholders in the SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(251501297,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record WHERE installation_id = ? AND deleted_at IS NULL
        """.trimMargin(), mapper, 1) {
      // Encoded with the same adapter save uses, so the text compares equal to the stored
      // installation_id.
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    /**
     * Names the source file and query, which is what a logged Query prints.
     */
    override fun toString(): String = "Record.sq:list"
  }

  /**
   * Same shape as ListQuery with the deleted_at test inverted; it also listens on record only.
   */
  private inner class DeletedQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-874200858,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record WHERE installation_id = ? AND deleted_at IS NOT NULL
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:deleted"
  }

  /**
   * Listens on requestLink only, so writes to request or record do not re-run it.
   */
  private inner class ListRequestLinksQuery<out T : Any>(
    public val request_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("requestLink", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("requestLink", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(757644283,
        """
        |SELECT requestLink.request_id, requestLink.record_id, requestLink.completed, requestLink.failed FROM requestLink WHERE request_id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, requestLinkAdapter.request_idAdapter.encode(request_id))
    }

    override fun toString(): String = "Record.sq:listRequestLinks"
  }

  /**
   * Reads the recordWithSaved view. Its listeners cover record, savedRecord and requestLink, so
   * writes to any of those tables trigger a re-run, even though no write method emits the view's
   * own name.
   */
  private inner class OneQuery<out T : Any>(
    public val id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", "savedRecord", "requestLink", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", "savedRecord", "requestLink", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1809231283,
        """
        |SELECT recordWithSaved.id, recordWithSaved.name, recordWithSaved.path, recordWithSaved.size, recordWithSaved.cre, recordWithSaved.starred, recordWithSaved.synced, recordWithSaved.thumbSynced, recordWithSaved.metaSynced, recordWithSaved.thumbGenFailures, recordWithSaved.installation_id, recordWithSaved.created_at, recordWithSaved.deleted_at, recordWithSaved.saved, recordWithSaved.requested, recordWithSaved.requestFailed FROM recordWithSaved WHERE id = ? AND deleted_at IS NULL
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Record.sq:one"
  }

  /**
   * Same table and listener as ListQuery but keyed by id, with no deleted_at condition.
   */
  private inner class GetQuery<out T : Any>(
    public val id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1809223331,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record WHERE id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Record.sq:get"
  }

  /**
   * Holds path, name and installation_id as the bound arguments. path and name are bound as raw
   * strings, so matching is exact text equality under SQLite's comparison rules.
   */
  private inner class FindQuery<out T : Any>(
    public val path: String,
    public val name: String,
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(251322380,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record WHERE path = ? AND name = ? AND installation_id = ? AND deleted_at IS NULL
        """.trimMargin(), mapper, 3) {
      bindString(0, path)
      bindString(1, name)
      bindString(2, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:find"
  }

  /**
   * ORDER BY cre DESC with LIMIT 1 leaves ties on cre to SQLite's scan order, since no second sort
   * column is given.
   */
  private inner class UnsyncedThumbQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1662819408,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record
        |WHERE thumbSynced = 0 AND installation_id = ?
        |ORDER BY cre DESC
        |LIMIT 1
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:unsyncedThumb"
  }

  /**
   * Uses the same WHERE as UnsyncedThumbQuery; the two need to change together for the count to
   * match what unsyncedThumb can return over repeated calls.
   */
  private inner class UnsyncedThumbCountQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-288557409,
        """
        |SELECT count(*) FROM record
        |WHERE thumbSynced = 0 AND installation_id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:unsyncedThumbCount"
  }

  /**
   * The LIMIT 50 here is the batch size the unsyncedMeta overloads return; the count query below
   * has the same filter and no limit.
   */
  private inner class UnsyncedMetaQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1577448523,
        """
        |SELECT record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM record
        |WHERE metaSynced = 0 AND thumbSynced = 2 AND installation_id = ?
        |ORDER BY cre DESC
        |LIMIT 50
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:unsyncedMeta"
  }

  /**
   * Same filter as UnsyncedMetaQuery, counted; keep the two WHERE clauses identical.
   */
  private inner class UnsyncedMetaCountQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2138203012,
        """
        |SELECT count(*) FROM record
        |WHERE metaSynced = 0 AND thumbSynced = 2 AND installation_id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:unsyncedMetaCount"
  }

  /**
   * Listens on record, savedRecord and requestLink, like OneQuery, because it reads the same view.
   */
  private inner class ListRecordsQuery<out T : Any>(
    public val installation_id: Uuid,
    public val path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", "savedRecord", "requestLink", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", "savedRecord", "requestLink", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1847335441,
        """
        |SELECT recordWithSaved.id, recordWithSaved.name, recordWithSaved.path, recordWithSaved.size, recordWithSaved.cre, recordWithSaved.starred, recordWithSaved.synced, recordWithSaved.thumbSynced, recordWithSaved.metaSynced, recordWithSaved.thumbGenFailures, recordWithSaved.installation_id, recordWithSaved.created_at, recordWithSaved.deleted_at, recordWithSaved.saved, recordWithSaved.requested, recordWithSaved.requestFailed FROM recordWithSaved
        |WHERE installation_id = ? AND path = ? AND deleted_at IS NULL
        |ORDER BY cre DESC
        """.trimMargin(), mapper, 2) {
      // installation_id then path, the order of the two placeholders in the WHERE clause.
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
      bindString(1, path)
    }

    override fun toString(): String = "Record.sq:listRecords"
  }

  /**
   * Listens on record only, the single table both the outer and the correlated inner queries read.
   */
  private inner class ListDirectoriesQuery<out T : Any>(
    public val installation_id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("record", listener = listener)
    }

    /**
     * Picks one row per path: the inner query keeps the live rows whose cre is the newest of their
     * path, groups them by path, and MAX(id) then chooses a single record id as the tie-breaker.
     * The outer join maps that id back to the full row, so each directory
     * appears once, represented by its latest record.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1089043430,
        """
        |SELECT r.id, r.name, r.path, r.size, r.cre, r.starred, r.synced, r.thumbSynced, r.metaSynced, r.thumbGenFailures, r.installation_id, r.created_at, r.deleted_at
        |FROM record r
        |JOIN (
        |    -- ensure only 1 / tie-breaker
        |    SELECT path, MAX(id) AS id
        |    FROM record
        |    WHERE installation_id = ? AND deleted_at IS NULL AND cre = (
        |        SELECT MAX(cre)
        |        FROM record r2
        |        WHERE r2.installation_id = record.installation_id AND r2.path = record.path AND r2.deleted_at IS NULL
        |    )
        |    GROUP BY path
        |) AS max_per_path ON r.id = max_per_path.id
        |ORDER BY r.cre DESC
        """.trimMargin(), mapper, 1) {
      // Only the inner filter takes an argument: the correlated subquery reuses
      // record.installation_id from the row under test, and the outer join needs no filter because
      // its ids come from the already filtered inner set.
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
    }

    override fun toString(): String = "Record.sq:listDirectories"
  }

  /**
   * Listeners cover savedRecord and record, the two tables in the join, so saveSavedRecord,
   * deleteSavedRecord or any record write re-runs it.
   */
  private inner class ListSavedRecordsQuery<out T : Any>(
    public val installation_id: Uuid,
    public val path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("savedRecord", "record", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("savedRecord", "record", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(277823308,
        """
        |SELECT savedRecord.record_id, record.id, record.name, record.path, record.size, record.cre, record.starred, record.synced, record.thumbSynced, record.metaSynced, record.thumbGenFailures, record.installation_id, record.created_at, record.deleted_at FROM savedRecord
        |JOIN record ON record.id = savedRecord.record_id
        |WHERE installation_id = ? AND path = ?
        """.trimMargin(), mapper, 2) {
      // installation_id then path, matching the placeholder order in the WHERE clause.
      bindString(0, recordAdapter.installation_idAdapter.encode(installation_id))
      bindString(1, path)
    }

    override fun toString(): String = "Record.sq:listSavedRecords"
  }
}
