/*
 * Lists three operation outcomes: success, permanent failure and temporary failure.
 */
package app.privirel.access.repo

enum class OpStatus {
    Success,
    PermanentFailure,
    TemporaryFailure
}
