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
 * Each val holds one lambda created once for the whole process, so every caller receives the same
 * instance and these slots never change identity between recompositions.
 */
internal object ComposableSingletonsGallery {
    val lambda970411933: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.image_24px),
            contentDescription = ""
        )
    }

    /**
     * Two stacked texts: the instruction first, then the note about the other device.
     */
    val lambda1502796119: @Composable () -> Unit = {
        Column {
            // The 2dp bottom padding keeps the instruction slightly apart from the note beneath
            // it.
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
     * The RowScope receiver lets this be passed where slot content is laid out in a row, such as
     * button content. Confirm and Cancel below take the same shape.
     */
    val lambda1413903901: @Composable RowScope.() -> Unit = {
        Text(text = "Ok")
    }

    val lambda1528345470: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.arrow_back_ios_new_24px),
            contentDescription = "Back"
        )
    }

    val lambda1675543086: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.menu_24px),
            contentDescription = "Menu"
        )
    }

    val lambda458212016: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.select_24px),
            contentDescription = "Toggle selection"
        )
    }

    val lambda1575592525: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.more_vert_24px),
            contentDescription = "More options"
        )
    }

    val lambda1412574549: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.download_24px),
            contentDescription = "Download"
        )
    }

    val lambda2004517666: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.share_24px),
            contentDescription = "share"
        )
    }

    /**
     * Runs only while the image is in the Loading state. requiredSize ignores the incoming
     * constraints, so the spinner stays 40dp square even when the image slot is smaller or larger.
     */
    val lambda304545056: @Composable SubcomposeAsyncImageScope.(
        AsyncImagePainter.State.Loading,
    ) -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .requiredSize(
                    size = 40.dp
                )
        )
    }

    val lambda220623833: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.download_24px),
            contentDescription = ""
        )
    }

    val lambda579448865: @Composable RowScope.() -> Unit = {
        Text(text = "Confirm")
    }

    val lambda702723421: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * A null description marks the icon as decorative, so accessibility services skip it. The same
     * holds for the open-in and image icons below.
     */
    val lambda2008723599: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.edit_24px),
            contentDescription = null
        )
    }

    val lambda1853112242: @Composable () -> Unit = {
        Text(text = "Edit with")
    }

    val lambda90048230: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.open_in_new_24px),
            contentDescription = null
        )
    }

    val lambda442958537: @Composable () -> Unit = {
        Text(text = "Open in")
    }

    val lambda1947141281: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.image_24px),
            contentDescription = null
        )
    }

    val lambda610529348: @Composable () -> Unit = {
        Text(text = "Info")
    }
}
