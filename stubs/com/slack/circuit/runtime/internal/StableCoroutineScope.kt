// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

/** A coroutine scope that Compose treats as stable, so passing it on does not force recomposition. */
@Stable
class StableCoroutineScope(scope: CoroutineScope) : CoroutineScope by scope

/** The composition's coroutine scope, cancelled when the caller leaves composition. */
@Composable
fun rememberStableCoroutineScope(): StableCoroutineScope {
    val scope = rememberCoroutineScope()
    return remember(scope) { StableCoroutineScope(scope) }
}
