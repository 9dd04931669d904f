/*
 * Holds fixed composable lambdas (icons, button labels, dialog text and an image-loading spinner)
 * as properties of one object, so callers in the gallery screens can pass these same instances
 * into slot parameters. Because each lambda is created once when the object initialises, a caller
 * that reads a property hands over the identical instance on every recomposition. None of the
 * lambdas take state, so they may be used in any order and by any number of callers.
 */
package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.arrow_back_ios_new_24px
import quarolin.composeapp.generated.resources.download_24px
import quarolin.composeapp.generated.resources.edit_24px
import quarolin.composeapp.generated.resources.image_24px
import quarolin.composeapp.generated.resources.menu_24px
import quarolin.composeapp.generated.resources.more_vert_24px
import quarolin.composeapp.generated.resources.open_in_new_24px
import quarolin.composeapp.generated.resources.select_24px
import quarolin.composeapp.generated.resources.share_24px

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope

import org.jetbrains.compose.resources.painterResource

/**
 * Every member is a read-only val, so there is no mutable state here.
 */
internal object ComposableSingletonsGallery {
    val imageIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.image_24px),
            contentDescription = ""
        )
    }

    /**
     * Column stacks the two messages vertically, and the 2.dp bottom padding on the first keeps a
     * small gap above the note.
     */
    val downloadDialogText: @Composable () -> Unit = {
        Column {
            Text(
                text = "Confirm to request file.",
                modifier = Modifier
                    .padding(
                        bottom = 2.dp
                    )
            )
            Text(text = "NOTE: you may have to open the app on the other device, otherwise it won't be able to share the files.")
        }
    }

    /**
     * The RowScope receiver fits a slot whose content runs in a RowScope, such as a Material3
     * Button's content.
     */
    val okButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Ok")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.arrow_back_ios_new_24px),
            contentDescription = "Back"
        )
    }

    val menuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.menu_24px),
            contentDescription = "Menu"
        )
    }

    val selectIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.select_24px),
            contentDescription = "Toggle selection"
        )
    }

    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.more_vert_24px),
            contentDescription = "More options"
        )
    }

    val downloadIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.download_24px),
            contentDescription = "Download"
        )
    }

    val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.share_24px),
            contentDescription = "share"
        )
    }

    /**
     * This type matches the loading-state slot of a Coil SubcomposeAsyncImage, which passes the
     * Loading state as the parameter; the spinner ignores it.
     */
    val loadingSpinner: @Composable SubcomposeAsyncImageScope.(
        AsyncImagePainter.State.Loading,
    ) -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .requiredSize(
                    size = 40.dp
                )
        )
    }

    /**
     * Draws the same drawable as downloadIcon but is kept as its own instance.
     */
    val downloadDialogIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.download_24px),
            contentDescription = ""
        )
    }

    /**
     * Confirm and Cancel share the RowScope receiver with okButtonText, so they fit the same kind
     * of button slot.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Confirm")
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * A null contentDescription gives accessibility services no label for this icon.
     */
    val editMenuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.edit_24px),
            contentDescription = null
        )
    }

    val editMenuText: @Composable () -> Unit = {
        Text(text = "Edit with")
    }

    val openInMenuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.open_in_new_24px),
            contentDescription = null
        )
    }

    val openInMenuText: @Composable () -> Unit = {
        Text(text = "Open in")
    }

    /**
     * Reuses image_24px, the same drawable as imageIcon.
     */
    val infoMenuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.image_24px),
            contentDescription = null
        )
    }

    val infoMenuText: @Composable () -> Unit = {
        Text(text = "Info")
    }
}
