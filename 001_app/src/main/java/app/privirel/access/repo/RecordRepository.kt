package app.privirel.access.repo

import app.privirel.access.api.ApiRecord
import app.privirel.access.api.ApiRequest
import app.privirel.access.api.RecordParams
import app.privirel.access.api.RecordParamsWithId
import app.privirel.access.db.Record
import app.privirel.access.db.Request

/********************************************************************************************************************
 *  Record operations.
 ********************************************************************************************************************/

fun Record.toDTO(): ApiRecord =
    ApiRecord(
        id,
        name,
        path,
        size,
        cre,
        starred,
        synced,
        thumbSynced,
        installation_id,
        created_at,
        deleted_at,
    )

/**
 * Carries no id, unlike toParamsWithId, which sends the same fields with the id.
 */
fun Record.toParams(): RecordParams = RecordParams(name, path, size, cre)

fun Record.toParamsWithId(): RecordParamsWithId =
    RecordParamsWithId(id, name, path, size, cre)

/**
 * Entities made from server data are marked with true and 0L in those two fields, whatever the
 * local values were.
 */
fun ApiRecord.toEntity(): Record =
    Record(
        id,
        name,
        path,
        size,
        cre,
        starred,
        synced,
        thumbSynced,
        true,
        0L,
        installationId,
        createdAt,
        deletedAt,
    )

/**
 * Named toDTO but maps the API request into the database Request type.
 */
fun ApiRequest.toDTO(): Request = Request(id, initId, recvId, createdAt)
