package app.privirel.access.app

/**
 * Marks what an Android build would parcel; the desktop needs nothing of it.
 */
interface Parcelable

/**
 * Marks screens that an Android build would parcel onto a saved back stack.
 */
annotation class Parcelize
