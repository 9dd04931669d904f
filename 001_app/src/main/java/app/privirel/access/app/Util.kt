package app.privirel.access.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Maps each element of every list emitted by this [Flow] using [transform].
 */
fun <T, R> Flow<List<T>>.mapItems(transform: (T) -> R): Flow<List<R>> =
  map { it.map { item -> transform(item) } }
