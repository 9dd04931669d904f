/*
 * Holds display details for one record, with every field kept as text.
 */
package app.privirel.access

data class RecordInfo(
    val name: String,
    val path: String,
    val size: String,
    val device: String,
    val cre: String,
)
