/*
 * Shows the status of request jobs as a scrollable list, with active jobs first and inactive jobs
 * after them, under a top bar whose back button sends StatusEvent.Back through the state's
 * eventSink. StatusView lays out the screen. statusItems adds a header and then one card for each
 * ListRequests row from each of the state's two lists. RequestItem draws each card from that row's
 * counts and creation time.
 */
package app.privirel.access

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.privirel.access.app.dateTimeFormat
import app.privirel.access.db.ListRequests

import com.slack.circuit.codegen.annotations.CircuitInject

import dev.zacsweers.metro.AppScope

import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.toLocalDateTime

/**
 * Lets Circuit's code generation bind this composable as the UI for StatusScreen within the
 * AppScope graph.
 */
@CircuitInject(StatusScreen::class, AppScope::class)
@Composable
fun StatusView(state: StatusState, modifier: Modifier) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("PriviRel Access Help") },
                navigationIcon = {
                    IconButton(onClick = { state.eventSink(StatusEvent.Back) }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
            // Both sections share one lazy list, so rows are composed only as they scroll into
            // view.
            LazyColumn {
                statusItems(state)
            }
        }
    }
}


private fun LazyListScope.statusItems(state: StatusState) {

    item {
        Text("Active jobs")
    }
    // Keys must be unique across both lists, because they share one LazyColumn and Compose throws
    // on a duplicate key.
    items(state.activeRequests, key = { it.id }) { req ->
        RequestItem(req, {})
    }

    item {
        Text("Inactive jobs")
    }
    items(state.inactiveRequests, key = { it.id }) { req ->
        RequestItem(req, {})
    }
}

@Composable
fun RequestItem(req: ListRequests, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .padding(bottom = 6.dp)
            .fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // For example, name "Office", os "pc" and count 3 render as "Office (pc): #3 files".
            Text(
                text = "${req.name} (${req.os}): #${req.count} files",
                modifier = Modifier.padding(bottom = 2.dp),
                fontWeight = FontWeight.SemiBold
            )
            Text("Uploads completed: #${req.synced}")
            Text("Downloads completed: #${req.saved}")
            // The failure line appears only when at least one file failed, so cards without
            // failures stay shorter.
            if (req.failed != 0L) {
                Text("Failed: #${req.failed}", color= bloodRed)
            }
            // created_at is converted to local time in the device's current zone and then
            // formatted with the shared dateTimeFormat, so 12:00 UTC shows as 14:00 on a device
            // set to UTC+2.
            Text(
                text = req.created_at.toLocalDateTime(TimeZone.currentSystemDefault()).format(dateTimeFormat),
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
