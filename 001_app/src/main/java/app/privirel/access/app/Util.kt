package app.privirel.access.app

import com.diamondedge.logging.KmLog
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.char

/**
 * Maps each element of every list emitted by this [Flow] using [transform].
 */
fun <T, R> Flow<List<T>>.mapItems(transform: (T) -> R): Flow<List<R>> =
  map { it.map { item -> transform(item) } }

/**
 * ":port" for a URL, or nothing when the protocol's default port is used.
 */
fun getPortStr(port: Int?): String = if (port == null) "" else ":$port"

/**
 * Logs a failure of the operation named by key, with an optional message and the cause.
 */
fun KmLog.logE(key: String, msg: String? = null, e: Throwable? = null) {
  e(e) { "$key - ${msg ?: "failed"}: $e" }
}

val dateTimeFormat = LocalDateTime.Format {
  date(LocalDate.Formats.ISO)
  char(' ')
  hour()
  char(':')
  minute()
}

/**
 * Sizes in binary units with one decimal, e.g. 1536 -> "1.5 KB".
 */
fun Long.bytesToHumanReadableSize(): String {
  if (this < 1024) return "$this B"
  var value = this.toDouble()
  var unit = 0
  val units = listOf("B", "KB", "MB", "GB", "TB")
  while (value >= 1024 && unit < units.lastIndex) {
    value /= 1024
    unit++
  }
  return "${(value * 10).roundToLong() / 10.0} ${units[unit]}"
}
