/*
 * Declares the database entry point, a Transacter that exposes installation and record query
 * objects, with a companion object that supplies the schema and builds an instance from a driver
 * and per-table column adapters.
 */
package app.privirel.access.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.privirel.access.db.composeApp.newInstance
import app.privirel.access.db.composeApp.schema

public interface Database : Transacter {
  public val installationQueries: InstallationQueries

  public val recordQueries: RecordQueries

  public companion object {
    /**
     * Defined with a getter only, so the schema is looked up on each access rather than stored in
     * a field.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = Database::class.schema

    /**
     * The driver and six adapters are passed by position to newInstance, so their order matters.
     */
    public operator fun invoke(
      driver: SqlDriver,
      installationAdapter: Installation.Adapter,
      installationLinkAdapter: InstallationLink.Adapter,
      recordAdapter: Record.Adapter,
      requestAdapter: Request.Adapter,
      requestLinkAdapter: RequestLink.Adapter,
      savedRecordAdapter: SavedRecord.Adapter,
    ): Database = Database::class.newInstance(
        driver,
        installationAdapter,
        installationLinkAdapter,
        recordAdapter,
        requestAdapter,
        requestLinkAdapter,
        savedRecordAdapter)
  }
}
