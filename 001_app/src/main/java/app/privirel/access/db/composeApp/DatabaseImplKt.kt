/*
 * Exposes the internal DatabaseImpl through extensions on Database::class. Callers can then get
 * the schema and build a Database without naming the implementation class.
 */
package app.privirel.access.db.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.privirel.access.db.Database
import app.privirel.access.db.Installation
import app.privirel.access.db.InstallationLink
import app.privirel.access.db.Record
import app.privirel.access.db.Request
import app.privirel.access.db.RequestLink
import app.privirel.access.db.SavedRecord

import kotlin.reflect.KClass

/**
 * Returns the one Schema object, the same instance on every access.
 */
internal val KClass<Database>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Creates a new DatabaseImpl on each call, passing the driver and all six adapters unchanged by
 * name. No instance is kept or reused between calls.
 */
internal fun KClass<Database>.newInstance(
  driver: SqlDriver,
  installationAdapter: Installation.Adapter,
  installationLinkAdapter: InstallationLink.Adapter,
  recordAdapter: Record.Adapter,
  requestAdapter: Request.Adapter,
  requestLinkAdapter: RequestLink.Adapter,
  savedRecordAdapter: SavedRecord.Adapter,
): Database = DatabaseImpl(
  driver = driver,
  installationAdapter = installationAdapter,
  installationLinkAdapter = installationLinkAdapter,
  recordAdapter = recordAdapter,
  requestAdapter = requestAdapter,
  requestLinkAdapter = requestLinkAdapter,
  savedRecordAdapter = savedRecordAdapter,
)
