/*
 * Builds the SQLDelight database object over one driver. The constructor passes that driver and
 * the per-table column adapters to the two query classes, and TransacterImpl runs transactions on
 * the same driver. Schema.create defines the six tables, the recordWithSaved view and two partial
 * unique indexes. Every statement uses IF NOT EXISTS, so running create against a database that
 * already has these objects leaves them unchanged.
 */
package app.privirel.access.db.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.privirel.access.db.Database
import app.privirel.access.db.Installation
import app.privirel.access.db.InstallationLink
import app.privirel.access.db.InstallationQueries
import app.privirel.access.db.Record
import app.privirel.access.db.RecordQueries
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord

internal class DatabaseImpl(
  driver: SqlDriver,
  installationAdapter: Installation.Adapter,
  installationLinkAdapter: InstallationLink.Adapter,
  recordAdapter: Record.Adapter,
  requestAdapter: Request.Adapter,
  requestLinkAdapter: RequestLink.Adapter,
  savedRecordAdapter: SavedRecord.Adapter,
) : TransacterImpl(driver), Database {
  /**
   * InstallationQueries receives only the installation and installationLink adapters, so it can
   * decode rows from just those two tables.
   */
  public override val installationQueries: InstallationQueries =
      InstallationQueries(driver, installationAdapter, installationLinkAdapter)

  /**
   * RecordQueries receives the record, requestLink, request, savedRecord and installation adapters
   * but not the installationLink one.
   */
  public override val recordQueries: RecordQueries = RecordQueries(driver, recordAdapter,
      requestLinkAdapter, requestAdapter, savedRecordAdapter, installationAdapter)

  /**
   * Exposed to callers as Database::class.schema through the extension in DatabaseImplKt.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Each execute passes a null identifier, so SQLDelight does not cache the statement, and 0
      // bind parameters, because the SQL text has no placeholders.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS installation (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  self INTEGER NOT NULL,
          |  secret TEXT CHECK (self = 0 || secret <> NULL),
          |  name TEXT NOT NULL,
          |  os TEXT NOT NULL,
          |  client TEXT NOT NULL,
          |  created_at TEXT NOT NULL,
          |  deleted_at TEXT DEFAULT NULL
          |)
          """.trimMargin(), 0)
      // The init_id and recv_id lines are SQL comments, so this table has four columns: id,
      // peer_id, created_at and deleted_at.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS installationLink (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  peer_id TEXT NOT NULL,
          |  --init_id TEXT AS Uuid NOT NULL,
          |  --recv_id TEXT AS Uuid NOT NULL,
          |  created_at TEXT NOT NULL,
          |  deleted_at TEXT DEFAULT NULL
          |)
          """.trimMargin(), 0)
      // The starred and synced flags are stored as INTEGER and default to 0. thumbGenFailures is a
      // counter that also starts at 0. A row stays live while deleted_at is NULL.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS record (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  name TEXT NOT NULL,
          |  path TEXT NOT NULL,
          |  size INTEGER NOT NULL,
          |  cre INTEGER NOT NULL,
          |  starred INTEGER NOT NULL DEFAULT 0,
          |  synced INTEGER NOT NULL DEFAULT 0,
          |  thumbSynced INTEGER NOT NULL DEFAULT 0,
          |  metaSynced INTEGER NOT NULL DEFAULT 0,
          |  thumbGenFailures INTEGER NOT NULL DEFAULT 0,
          |  installation_id TEXT NOT NULL CHECK (installation_id <> '00000000-0000-0000-0000-000000000000'),
          |  created_at TEXT NOT NULL,
          |  deleted_at TEXT DEFAULT NULL
          |)
          """.trimMargin(), 0)
      // init_id is the only id here that may be NULL, which is why Request.init_id is typed Uuid?.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS request (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  init_id TEXT,
          |  recv_id TEXT NOT NULL,
          |  created_at TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The composite key allows one link per request and record pair, so inserting the same pair
      // a second time violates the primary key.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS requestLink (
          |  request_id TEXT NOT NULL,
          |  record_id TEXT NOT NULL,
          |  -- once completed, a saved record can be deleted without automatically being downloaded again
          |  completed INTEGER NOT NULL,
          |  failed INTEGER NOT NULL,
          |  PRIMARY KEY (request_id, record_id)
          |)
          """.trimMargin(), 0)
      // A row in this table marks a record as saved. Because record_id is the primary key, the
      // view's left join matches at most one row per record.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS savedRecord (
          |  record_id TEXT PRIMARY KEY NOT NULL REFERENCES record(id)
          |)
          """.trimMargin(), 0)
      // requested is true when any link for the record is neither failed nor completed.
      // requestFailed is true when any link has a nonzero failed value. For example, one completed
      // link plus one failed link gives requested 0 and requestFailed 1, and the two flags can
      // both be true at once.
      driver.execute(null, """
          |CREATE VIEW IF NOT EXISTS recordWithSaved AS
          |SELECT record.*,
          | (savedRecord.record_id IS NOT NULL) AS saved,
          | -- correlated subquery not allowed in JOIN
          | -- TODO as single SELECT (null/false/true), but SQLDelight interprets as non-null
          | --(SELECT failed FROM requestLink WHERE requestLink.record_id = record.id LIMIT 1) AS requestedAndFailed
          | -- active requests exists (don't request again)
          | EXISTS (SELECT 1 FROM requestLink WHERE requestLink.record_id = record.id AND requestLink.failed = 0 AND requestLink.completed = 0 LIMIT 1) AS requested,
          | EXISTS (SELECT 1 FROM requestLink WHERE requestLink.record_id = record.id AND requestLink.failed <> 0 LIMIT 1) AS requestFailed
          |FROM record
          |LEFT JOIN savedRecord ON savedRecord.record_id = record.id
          """.trimMargin(), 0)
      // The index covers only rows where self = 1, so at most one installation can have self = 1,
      // while any number of rows can have other values.
      driver.execute(null,
          "CREATE UNIQUE INDEX IF NOT EXISTS installation_self_unique_idx ON installation (self) WHERE self = 1",
          0)
      // Soft-deleted rows are outside the index. A deleted record can therefore share
      // installation_id, path and name with a live one, but two live records cannot.
      driver.execute(null,
          "CREATE UNIQUE INDEX IF NOT EXISTS record_iid_path_name_idx ON record (installation_id, path, name) WHERE deleted_at IS NULL",
          0)
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
