/*
 * Shows the permission prompt: an intro sentence, a recommendation to grant full storage access
 * when supportsScopedStorage() returns true, and a Continue button. The view keeps no state of its
 * own. The only thing it does is send PermissionsEvent.Grant through state.eventSink when the
 * button is pressed, so whatever supplies PermissionsState decides what granting means.
 */
package app.privirel.access

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.privirel.access.device.supportsScopedStorage
import com.slack.circuit.codegen.annotations.CircuitInject
import dev.zacsweers.metro.AppScope

/**
 * The annotation registers this composable as the UI for PermissionsScreen in AppScope, so the
 * framework calls it and passes state and modifier.
 */
@CircuitInject(PermissionsScreen::class, scope = AppScope::class)
@Composable
fun PermissionsView(
    state: PermissionsState,
    modifier: Modifier,
) {
    // The caller's modifier goes only to the Scaffold, and inner content builds fresh modifiers
    // from innerPadding so it stays clear of any scaffold bars.
    Scaffold(
        modifier = modifier,
        containerColor = Color.Unspecified,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 6.dp, vertical = 12.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    buildAnnotatedString {
                        // The bold style covers only the product name, because the span closes
                        // before the rest of the sentence is appended.
                        withStyle(
                            SpanStyle(
                                fontWeight = FontWeight.SemiBold,
                            )
                        ) {
                            append("Access Anywhere")
                        }
                        append(" is a gallery for your photos and videos (across multiple devices). Please grant permission to display media files.")
                    }
                )
                // When supportsScopedStorage() returns false this text is skipped, and the button
                // follows the intro directly with its own 32dp gap.
                if (supportsScopedStorage()) {
                    Text(
                        "To ensure you can access all your files from your other devices at any time, it is recommended to grant full storage access.",
                        modifier = Modifier.padding(top = 24.dp),
                    )
                }
                Button(
                    {
                        // The click only emits Grant, while requesting permissions or moving to
                        // another screen is left to the eventSink handler.
                        state.eventSink(
                            PermissionsEvent.Grant,
                        )
                    },
                    modifier = Modifier.padding(top = 32.dp),
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = cornflowerBlue,
                    )
                ) {
                    Text("Continue")
                }
            }
        }
    }
}
