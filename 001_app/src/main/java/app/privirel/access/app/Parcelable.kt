package app.privirel.access.app

/**
 * Each platform supplies its own actual type for this interface.
 */
expect interface Parcelable
