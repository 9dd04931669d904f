/*
 * Permissions the app can request; Storage is the only entry.
 */
package app.privirel.access.common

enum class AppPermission {
  Storage
}
