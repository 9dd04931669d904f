/*
 * Wraps SQL statements over the installation and installationLink tables as typed Kotlin calls on
 * a SqlDriver. Reads return Query objects. Their cursor lambdas decode each column in SELECT order
 * through the injected adapters, then pass the values to a caller-supplied mapper or to the
 * Installation or ListLinks constructors. Writes call driver.execute directly, then call
 * notifyQueries with the tables they touched, so live queries listening on those table names run
 * again. The two reads that take an id use inner Query subclasses, which bind the id on every run
 * and attach listeners to the tables each one reads.
 */
package app.privirel.access.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.privirel.access.api.ApiInstallation.Platform
import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Extends TransacterImpl so callers can group these statements in transactions. The two adapters
 * convert Uuid, Platform and Instant values to and from the strings bound into and read from each
 * table.
 */
public class InstallationQueries(
  driver: SqlDriver,
  private val installationAdapter: Installation.Adapter,
  private val installationLinkAdapter: InstallationLink.Adapter,
) : TransacterImpl(driver) {
  /**
   * Returns the live local installation, the row with self = 1 and no deleted_at. The unique
   * index installation_self_unique_idx keeps it to one such row.
   */
  public fun <T : Any> self(mapper: (
    id: Uuid,
    `self`: Boolean,
    secret: String?,
    name: String,
    os: Platform,
    client: String,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = Query(-571481208, arrayOf("installation"), driver, "Installation.sq",
      "self",
      "SELECT installation.id, installation.self, installation.secret, installation.name, installation.os, installation.client, installation.created_at, installation.deleted_at FROM installation WHERE self = 1 AND deleted_at IS NULL"
      ) { cursor ->
    mapper(
      installationAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getBoolean(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      installationAdapter.osAdapter.decode(cursor.getString(4)!!),
      cursor.getString(5)!!,
      installationAdapter.created_atAdapter.decode(cursor.getString(6)!!),
      cursor.getString(7)?.let { installationAdapter.deleted_atAdapter.decode(it) }
    )
  }

  /**
   * Convenience overload that maps each row through the Installation constructor. The other
   * parameterless overloads below follow the same pattern.
   */
  public fun self(): Query<Installation> = self(::Installation)

  /**
   * Looks up one installation by id and skips rows whose deleted_at is set, so a soft-deleted id
   * yields no row. Only secret and deleted_at may be null; the other columns are asserted non-null
   * with !!.
   */
  public fun <T : Any> one(id: Uuid, mapper: (
    id: Uuid,
    `self`: Boolean,
    secret: String?,
    name: String,
    os: Platform,
    client: String,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = OneQuery(id) { cursor ->
    mapper(
      installationAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getBoolean(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      installationAdapter.osAdapter.decode(cursor.getString(4)!!),
      cursor.getString(5)!!,
      installationAdapter.created_atAdapter.decode(cursor.getString(6)!!),
      cursor.getString(7)?.let { installationAdapter.deleted_atAdapter.decode(it) }
    )
  }

  public fun one(id: Uuid): Query<Installation> = one(id, ::Installation)

  /**
   * Lists the local installation plus every live linked peer. The self row carries a null link id
   * and self = 1. Each peer row carries its link id, the peer's id as iid and self = 0. A peer row
   * is dropped when either the link or the peer installation has deleted_at set.
   */
  public fun <T : Any> listLinks(mapper: (
    id: Uuid?,
    iid: Uuid,
    name: String,
    os: Platform,
    self: Long,
  ) -> T): Query<T> {
    // Column iid holds installation.id in one branch and installationLink.peer_id in the other,
    // yet it is decoded only with installationAdapter.idAdapter. The set collapses to one element
    // only when both adapters are equal; otherwise check throws IllegalStateException before any
    // Query is built.
    val adapters = arrayOf(
      installationAdapter.idAdapter,
      installationLinkAdapter.peer_idAdapter
    )
    check(adapters.toSet().size == 1) { "Adapter types are expected to be identical." }
    // UNION, unlike UNION ALL, removes duplicate result rows. The query is registered for both
    // tables, so writes notified under either name make it run again.
    return Query(-473001217, arrayOf("installation", "installationLink"), driver, "Installation.sq",
      "listLinks",
      "SELECT NULL AS linkId, self.id AS iid, self.name, self.os, 1 AS self FROM installation self\nWHERE self.self = 1 AND self.deleted_at IS NULL\nUNION\nSELECT link.id AS linkId, link.peer_id AS iid, installation.name, installation.os, 0 AS self FROM installationLink link\nJOIN installation ON installation.id = link.peer_id\nWHERE link.deleted_at IS NULL AND installation.deleted_at IS NULL"
      ) { cursor ->
      mapper(
        cursor.getString(0)?.let { installationLinkAdapter.idAdapter.decode(it) },
        installationAdapter.idAdapter.decode(cursor.getString(1)!!),
        cursor.getString(2)!!,
        installationAdapter.osAdapter.decode(cursor.getString(3)!!),
        cursor.getLong(4)!!
      )
    }
  }

  public fun listLinks(): Query<ListLinks> = listLinks(::ListLinks)

  /**
   * Resolves an installation from a link id by joining on installationLink.peer_id. This SQL has
   * no deleted_at condition, so the row comes back whatever the deleted_at of the link or the
   * installation.
   */
  public fun <T : Any> oneByLink(id: Uuid, mapper: (
    id: Uuid,
    `self`: Boolean,
    secret: String?,
    name: String,
    os: Platform,
    client: String,
    created_at: Instant,
    deleted_at: Instant?,
  ) -> T): Query<T> = OneByLinkQuery(id) { cursor ->
    mapper(
      installationAdapter.idAdapter.decode(cursor.getString(0)!!),
      cursor.getBoolean(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      installationAdapter.osAdapter.decode(cursor.getString(4)!!),
      cursor.getString(5)!!,
      installationAdapter.created_atAdapter.decode(cursor.getString(6)!!),
      cursor.getString(7)?.let { installationAdapter.deleted_atAdapter.decode(it) }
    )
  }

  public fun oneByLink(id: Uuid): Query<Installation> = oneByLink(id, ::Installation)

  /**
   * Writes the whole Installation as given, including self and secret. With INSERT OR REPLACE,
   * SQLite deletes any existing row that clashes with this one on a unique key, then inserts the
   * new row.
   */
  public fun saveSelf(installation: Installation): QueryResult<Long> {
    val result = driver.execute(307467429, """INSERT OR REPLACE INTO installation (id, self, secret, name, os, client, created_at, deleted_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)""", 8) {
          var parameterIndex = 0
          bindString(parameterIndex++, installationAdapter.idAdapter.encode(installation.id))
          bindBoolean(parameterIndex++, installation.self)
          bindString(parameterIndex++, installation.secret)
          bindString(parameterIndex++, installation.name)
          bindString(parameterIndex++, installationAdapter.osAdapter.encode(installation.os))
          bindString(parameterIndex++, installation.client)
          bindString(parameterIndex++, installationAdapter.created_atAdapter.encode(installation.created_at))
          bindString(parameterIndex++, installation.deleted_at?.let { installationAdapter.deleted_atAdapter.encode(it) })
        }
    // Tells listeners on the installation table that its data changed, so queries such as self,
    // one and listLinks run again. Without this call, live queries would keep showing old data.
    notifyQueries(307467429) { emit ->
      emit("installation")
    }
    return result
  }

  /**
   * Runs the same statement as saveSelf. Only the identifier passed to the driver and to
   * notifyQueries differs.
   */
  public fun saveUnsafe(installation: Installation): QueryResult<Long> {
    val result = driver.execute(-810767169, """INSERT OR REPLACE INTO installation (id, self, secret, name, os, client, created_at, deleted_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)""", 8) {
          var parameterIndex = 0
          bindString(parameterIndex++, installationAdapter.idAdapter.encode(installation.id))
          bindBoolean(parameterIndex++, installation.self)
          bindString(parameterIndex++, installation.secret)
          bindString(parameterIndex++, installation.name)
          bindString(parameterIndex++, installationAdapter.osAdapter.encode(installation.os))
          bindString(parameterIndex++, installation.client)
          bindString(parameterIndex++, installationAdapter.created_atAdapter.encode(installation.created_at))
          bindString(parameterIndex++, installation.deleted_at?.let { installationAdapter.deleted_atAdapter.encode(it) })
        }
    notifyQueries(-810767169) { emit ->
      emit("installation")
    }
    return result
  }

  /**
   * Inserts or replaces a peer installation. The SQL fixes self to 0 and leaves secret out of the
   * column list, so secret takes the column's default. The six placeholders match the six binds
   * below, in order.
   */
  public fun insert(
    id: Uuid,
    name: String,
    os: Platform,
    client: String,
    created_at: Instant,
    deleted_at: Instant?,
  ): QueryResult<Long> {
    val result = driver.execute(284604405, """INSERT OR REPLACE INTO installation(id, self, name, os, client, created_at, deleted_at) VALUES (?, 0, ?, ?, ?, ?, ?)""", 6) {
          var parameterIndex = 0
          bindString(parameterIndex++, installationAdapter.idAdapter.encode(id))
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, installationAdapter.osAdapter.encode(os))
          bindString(parameterIndex++, client)
          bindString(parameterIndex++, installationAdapter.created_atAdapter.encode(created_at))
          bindString(parameterIndex++, deleted_at?.let { installationAdapter.deleted_atAdapter.encode(it) })
        }
    notifyQueries(284604405) { emit ->
      emit("installation")
    }
    return result
  }

  /**
   * Inserts or replaces a link row and notifies only installationLink. listLinks and oneByLink
   * still refresh because they also listen on that table; self and one do not.
   */
  public fun saveLink(installationLink: InstallationLink): QueryResult<Long> {
    val result = driver.execute(307262803, """INSERT OR REPLACE INTO installationLink (id, peer_id, created_at, deleted_at) VALUES (?, ?, ?, ?)""", 4) {
          var parameterIndex = 0
          bindString(parameterIndex++, installationLinkAdapter.idAdapter.encode(installationLink.id))
          bindString(parameterIndex++, installationLinkAdapter.peer_idAdapter.encode(installationLink.peer_id))
          bindString(parameterIndex++, installationLinkAdapter.created_atAdapter.encode(installationLink.created_at))
          bindString(parameterIndex++, installationLink.deleted_at?.let { installationLinkAdapter.deleted_atAdapter.encode(it) })
        }
    notifyQueries(307262803) { emit ->
      emit("installationLink")
    }
    return result
  }

  /**
   * Renames every row with self = 1, including one whose deleted_at is set, because the WHERE
   * clause checks only self.
   */
  public fun updateSelf(name: String): QueryResult<Long> {
    val result = driver.execute(2066540273, """UPDATE installation SET name = ? WHERE self = 1""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, name)
        }
    notifyQueries(2066540273) { emit ->
      emit("installation")
    }
    return result
  }

  /**
   * Hard-deletes all installation rows, the self row included, and notifies only installation.
   * installationLink rows stay in place, but listLinks no longer shows them because its join finds
   * no peer.
   */
  public fun clearInstallations(): QueryResult<Long> {
    val result = driver.execute(324617064, """DELETE FROM installation""", 0)
    notifyQueries(324617064) { emit ->
      emit("installation")
    }
    return result
  }

  /**
   * Hard-deletes all link rows and leaves the installations themselves untouched.
   */
  public fun clearInstallationLinks(): QueryResult<Long> {
    val result = driver.execute(1925521422, """DELETE FROM installationLink""", 0)
    notifyQueries(1925521422) { emit ->
      emit("installationLink")
    }
    return result
  }

  /**
   * Backs one(). It keeps the id so the id is bound again on every run, including re-runs after a
   * change notification. It listens only on installation, the single table it reads.
   */
  private inner class OneQuery<out T : Any>(
    public val id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("installation", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("installation", listener = listener)
    }

    /**
     * The id is encoded with the same idAdapter that saveSelf and insert use when writing rows, so
     * the bound string matches the stored one.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1126817110, """SELECT installation.id, installation.self, installation.secret, installation.name, installation.os, installation.client, installation.created_at, installation.deleted_at FROM installation WHERE id = ? AND deleted_at IS NULL""", mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, installationAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Installation.sq:one"
  }

  /**
   * Backs oneByLink(). It listens on both tables because a change to either the link or the joined
   * installation can change its result.
   */
  private inner class OneByLinkQuery<out T : Any>(
    public val id: Uuid,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("installation", "installationLink", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("installation", "installationLink", listener = listener)
    }

    /**
     * trimMargin strips the leading spaces and | characters from the continuation lines before the
     * SQL reaches the driver. The single placeholder is compared with installationLink.id, so the
     * link id is encoded with installationLinkAdapter.idAdapter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1887769659, """SELECT installation.id, installation.self, installation.secret, installation.name, installation.os, installation.client, installation.created_at, installation.deleted_at FROM installation
    |JOIN installationLink ON installation.id == installationLink.peer_id
    |WHERE installationLink.id = ?""".trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, installationLinkAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Installation.sq:oneByLink"
  }
}
