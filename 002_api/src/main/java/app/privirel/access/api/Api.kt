/*
 * Shared key name strings, formatted like HTTP header names, for installation credentials,
 * idempotency keys, challenge responses and refresh tokens.
 */
package app.privirel.access.api

const val KeyInstallationID: String = "Installation-Id"
const val KeyInstallationSecret: String = "Installation-Secret"
const val KeyIdempotencyKey: String = "Idempotency-Key"
const val KeyChallengeResponse: String = "Challenge-Response"
const val KeyRefreshToken: String = "Refresh-Token"
