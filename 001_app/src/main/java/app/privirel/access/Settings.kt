/*
 * Renders the settings screen for a SettingsState. SettingsView shows a spinner while loading and,
 * once data is there, hands it through SettingsDataWrapper to SettingsData. SettingsData shows
 * cards for this device's name, linking a new device and the linked devices, then
 * platform-specific settings and a logout button. User actions go back to the presenter as
 * SettingsEvent values through state.eventSink; only Back (state.onBack) and the logout dialog's
 * visibility are handled outside it. LogoutModal is the confirmation dialog, and SimpleCheckbox is
 * a labelled checkbox row whose state belongs to the caller.
 */
package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.arrow_back_ios_new_24px
import quarolin.composeapp.generated.resources.cancel_24px
import quarolin.composeapp.generated.resources.check_24px
import quarolin.composeapp.generated.resources.edit_24px
import quarolin.composeapp.generated.resources.logout_24px
import quarolin.composeapp.generated.resources.send_24px
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import app.privirel.access.common.AppPermission
import app.privirel.access.common.rememberPermissionState
import app.privirel.access.device.createFileOpener
import app.privirel.access.device.platform
import app.privirel.access.repo.env
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.retained.rememberRetained
import dev.zacsweers.metro.AppScope
import org.jetbrains.compose.resources.painterResource

/**
 * ARGB literals where the leading ff means fully opaque; bloodRed colours the logout button and
 * the logout dialog's confirm button, icon and title.
 */
val bloodRed = Color(0xff780606)
val glaucousBlue = Color(0xff6082b6)
val cornflowerBlue = Color(0xff6495ed)

/**
 * Circuit's generated factory uses this composable as the UI for SettingsScreen within AppScope,
 * so Circuit supplies both the state and the modifier.
 */
@CircuitInject(SettingsScreen::class, AppScope::class)
@Composable
fun SettingsView(
    state: SettingsState,
    modifier: Modifier,
) {
    // The snackbar host state comes from SettingsState, so messages shown through it appear in
    // this Scaffold.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(
                        onClick = { state.onBack() },
                        enabled = true,
                    ) { Icon(painterResource(Res.drawable.arrow_back_ios_new_24px), "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(),
            )
        },
        snackbarHost = { SnackbarHost(state.snackbarHost) },
        containerColor = Color.Unspecified,
    ) { innerPadding ->
        Column(
            modifier = Modifier.scrollable(rememberScrollState(), Orientation.Vertical).padding(innerPadding)
                .padding(horizontal = 8.dp).fillMaxSize()
        ) {
            // Exhaustive over the two SettingsState subtypes; only Data goes through the wrapper,
            // which adds its own vertical scroll.
            when (state) {
                is SettingsState.Data -> SettingsDataWrapper(state)
                is SettingsState.Loading -> LoadingView()
            }
        }
    }
}

@Composable
fun SettingsData(state: SettingsState.Data) {
    // Retained rather than plainly remembered, so an open logout dialog stays open across
    // recreation of this screen's UI; it starts hidden.
    var logoutVisible: Boolean by rememberRetained {
        mutableStateOf(false)
    }
    // The Logout button below opens the dialog; it is closed from inside.
    AnimatedVisibility(logoutVisible) {
        // Dismissing clears the flag, while confirming only sends Logout and leaves the flag as it
        // is; what follows a logout is left to the presenter.
        LogoutModal({
            logoutVisible = false
        }, {
            state.eventSink(SettingsEvent.Logout)
        })
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        colors = CardDefaults.cardColors(
            Color(0xffd1e9ff),
        ),
    ) {
        Column(Modifier.padding(8.dp)) {
            Text("This device", modifier = Modifier.padding(bottom = 4.dp), fontWeight = FontWeight.SemiBold)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keyed on state.editing, so the draft resets to the saved name whenever edit mode
                // flips. Example: saved "Phone", user types "Tablet", then cancels; editing turns
                // false, the key changes, and the next edit starts from "Phone" again.
                var name by rememberRetained(state.editing) { mutableStateOf(state.self.name) }
                if (state.editing) {
                    OutlinedTextField(name, {name = it}, modifier = Modifier.weight(1f))
                } else {
                    Text(
                        state.self.name,
                        modifier = Modifier.padding(vertical = 2.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // Cancel is shown only while editing and sends ToggleEdit rather than SaveEdit, so
                // the draft is dropped.
                if (state.editing) {
                    IconButton(
                        {
                            state.eventSink(SettingsEvent.ToggleEdit)
                        },
                    ) {
                        Icon(painterResource(Res.drawable.cancel_24px), "cancel")
                    }
                }
                IconButton(
                    {
                        // One button with two roles. In view mode it asks to enter editing; in
                        // edit mode it sends the current draft with SaveEdit, and leaving edit
                        // mode depends on the state the presenter sends back.
                        if (state.editing) state.eventSink(SettingsEvent.SaveEdit(name)) else state.eventSink(SettingsEvent.ToggleEdit)
                    },
                ) {
                    if (state.editing) Icon(painterResource(Res.drawable.check_24px), "save") else Icon(painterResource(Res.drawable.edit_24px), "edit")
                }
            }
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        colors = CardDefaults.cardColors(
            Color(0xffd1e9ff),
        ),
    ) {
        Column(Modifier.padding(8.dp)) {
            Text("Link new device", modifier = Modifier.padding(bottom = 4.dp), fontWeight = FontWeight.SemiBold)
            Text("Linked devices can access each other's files.")
                    // env.origin is the link target and env.host the visible text. The spaces sit
                    // inside the link span so the host is set apart from the text around it.
                    Text(
                        buildAnnotatedString {
                            append("To download the desktop app, please visit")
                            withLink(LinkAnnotation.Url(env.origin, TextLinkStyles(SpanStyle(Color.Blue)))) {
                                append(" ${env.host} ")
                            }
                            append("on your computer or laptop.")
                        }
                    )
            Text("To link another device, enter this code on the other device:")
            // A null ilr means this device's code is not yet available, so a spinner holds its
            // place.
            if (state.ilr != null) Text(state.ilr.code, modifier = Modifier.padding(vertical = 2.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            else CircularProgressIndicator(modifier = Modifier.padding(vertical = 10.dp).size(30.dp))
            Text("Or enter the other device's code here:")
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
                // Keyed on state.peerCode, so the draft resets whenever the presenter changes that
                // value. The input filter keeps only digits: pasting "12-34 5" leaves "12345". The
                // number keyboard is only a hint, which is why the filter is still needed.
                var code by rememberRetained(state.peerCode) { mutableStateOf(state.peerCode) }
                OutlinedTextField(
                    code,
                    { code = it.filter { c -> c.isDigit() } },
                    placeholder = { },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f),
                )
                val focusManager = LocalFocusManager.current
                IconButton(
                    {
                        // Focus is cleared first so the text field gives up focus, which usually
                        // closes the soft keyboard. The code is then sent exactly as typed,
                        // including when it is empty.
                        focusManager.clearFocus()
                        state.eventSink(SettingsEvent.Link(code))
                    },
                    colors = IconButtonDefaults.iconButtonColors(contentColor = Color(0xff0a84ff)),
                ) { Icon(painterResource(Res.drawable.send_24px), "Link") }
            }
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        colors = CardDefaults.cardColors(
            Color(0xffd1e9ff),
        ),
    ) {
        Column(Modifier.padding(8.dp)) {
            Text("Linked devices", modifier = Modifier.padding(bottom = 4.dp), fontWeight = FontWeight.SemiBold)
            // One row per link showing only its name; an empty list leaves just the heading.
            state.links.forEach { link ->
                Row(verticalAlignment = Alignment.Top) {
                    Text(link.name)
                }
            }
        }
    }
    Text("Settings:")
    // Desktop builds get a button that opens the downloads folder, and mobile builds get a storage
    // permission request instead.
    if (!platform.isMobile()) {
        val fileOpener = createFileOpener()
        TextButton(
            {
                // Asks the platform file opener to show its own downloads directory.
                fileOpener.viewFile(fileOpener.downloadsDir)
            },
            enabled = true,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = cornflowerBlue),
        ) { Text("Open downloads folder") }
    } else {
        // Only starts the permission request; the result is not read anywhere in this view.
        val storagePermission = rememberPermissionState(AppPermission.Storage)
        TextButton(
            {
                storagePermission.launchPermissionRequest()
            },
            enabled = true,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = Color.DarkGray),
        ) { Text("Grant storage permission") }
    }
    // Only sets the retained flag; the AnimatedVisibility above then shows LogoutModal.
    TextButton(
        { logoutVisible = true },
        enabled = true,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.textButtonColors(contentColor = bloodRed),
    ) {
        Icon(painterResource(Res.drawable.logout_24px), null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Logout")
    }
}

@Composable
fun LogoutModal(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onDismiss is also the dialog's dismiss request, so tapping outside or pressing back acts
    // like Cancel.
    AlertDialog(
        onDismiss,
        confirmButton = {
            TextButton(
                onConfirm,
                enabled = true,
                colors = ButtonDefaults.textButtonColors(contentColor = bloodRed),
            ) { Text("Logout") }
        },
        dismissButton = {
            TextButton(
                onDismiss,
                enabled = true,
            ) { Text("Cancel") }
        },
        icon = { Icon(painterResource(Res.drawable.logout_24px), null) },
        title = { Text("Logout?") },
        text = { Text("This device's data is removed from this app and it registers as a new device; its links to other devices end.") },
        iconContentColor = bloodRed,
        titleContentColor = bloodRed,
    )
}

/**
 * The whole row is the click target and carries the Checkbox role. The Checkbox itself has a null
 * callback, so it only draws the state, and a click reports the inverted value for the caller to
 * store.
 */
@Composable
fun SimpleCheckbox(label: String, state: Boolean, onStateChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Checkbox,
                onClick = { onStateChange(!state) },
            )
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(state, null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(label)
    }
}

/**
 * Gives SettingsData a full-size column with its own vertical scroll state, so the cards and
 * buttons can scroll when they are taller than the screen.
 */
@Composable
fun SettingsDataWrapper(state: SettingsState.Data) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsData(state)
    }
}
