/*
 * Defines three access levels: Full, Demo and None.
 */
package app.privirel.access.repo

enum class Access {
    Full,
    Demo,
    None
}
