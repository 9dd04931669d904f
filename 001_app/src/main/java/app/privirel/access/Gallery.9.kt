package app.privirel.access

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

// Private composable helpers that build the confirm, dismiss, request text and info content
// of the download and info dialogs.

@Composable
private fun downloadConfirmButton(
    onConfirm: () -> Unit
) {
    TextButton(onClick = onConfirm) {
        Text("Download")
    }
}

@Composable
private fun downloadDismissButton(
    onDismiss: () -> Unit
) {
    TextButton(onClick = onDismiss) {
        Text("Cancel")
    }
}

@Composable
private fun downloadRequestText(
    state: DownloadRequest
) {
    // The count comes from records.size, so an empty request shows "0 files".
    Text("Request ${state.records.size} files from the device?")
}

@Composable
private fun infoDismissButton(
    onDismiss: () -> Unit
) {
    TextButton(onClick = onDismiss) {
        Text("Close")
    }
}

@Composable
private fun infoNameText(
    info: RecordInfo
) {
    Text(info.name)
}

@Composable
private fun infoDetails(
    info: RecordInfo
) {
    Column {
        // All four fields go into one annotated string so that the labels can be bold while the
        // values keep the default weight.
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("Path\n")
                }
                append(info.path)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    // The blank-line separators sit inside the bold span before each label, so a
                    // value runs straight up to the next section's break.
                    append("\n\nSize\n")
                }
                append(info.size)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("\n\nCreated at\n")
                }
                append(info.cre)

                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("\n\nDevice\n")
                }
                append(info.device)
            }
        )
    }
}
