/*
 * A Compose dropdown shows one entry of a keyed list and reports the key of the row the user
 * picks. Two small helpers sit beside it: one maps every element of each list a flow emits, and
 * one reads a Long as a flag. The dropdown keeps only its open or closed state itself. The caller
 * owns the selection, passing it in as selected and updating it from onClick, so the shown entry
 * changes only when the caller recomposes with a new key.
 */
package app.privirel.access.components

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.expand_circle_down_24px
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Each emitted list is transformed element by element into a new list, once per emission, and an
 * empty list comes out empty.
 */
fun <T, R> Flow<List<T>>.mapList(transform: (T) -> R): Flow<List<R>> {
    return map { list -> list.map(transform) }
}
/**
 * Any nonzero value counts as true, negatives included: 1L and -1L give true, only 0L gives false.
 */
fun Long.isTrue(): Boolean = this != 0L

/**
 * One dropdown row: its icon, its title and the value it stands for.
 */
data class DropdownItem<T>(val icon: DrawableResource, val title: String, val value: T)

/**
 * Read-only dropdown over [items], keyed pairs of a key and its [DropdownItem].
 * Shows the entry whose key equals [selected] and calls [onClick] with the key
 * of the row the user taps.
 */

@Composable
fun <K, T> Dropdown(items: List<Pair<K, DropdownItem<T>>>,
                    selected: K,
                    onClick: (K) -> Unit) {
    /**
     * Kept by remember across recompositions, so the menu starts closed each time this composable
     * enters the composition.
     */
    var expanded by remember { mutableStateOf(false) }

    /**
     * With duplicate keys the first matching pair wins, and with no match this is null, so the
     * field shows "-" and the fallback icon.
     */
    val item = items.find { it.first == selected }?.second

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The padding comes before the clip, so the rounded clip applies inside that 4 dp margin.
        val modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))

        // Each tap on the anchor flips the state, opening a closed menu or closing an open one.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
            modifier = modifier
        ) {
            // how the dropdown looks
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The text can't be edited, and menuAnchor with PrimaryNotEditable makes the whole
                // field the tap target that opens the menu. When nothing matches, the leading icon
                // turns 180 degrees while the menu is open.
                TextField(
                    value = item?.title ?: "-",
                    onValueChange = { /* read-only */ },
                    modifier = Modifier
                        .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true)
                        .fillMaxWidth(),
                    readOnly = true,
                    leadingIcon = {
                        if (item != null)
                            Icon(
                                painter = painterResource(item.icon),
                                contentDescription = item.title,
                            )
                        else Icon(
                            painter = painterResource(Res.drawable.expand_circle_down_24px),
                            contentDescription = "Expand",
                            modifier = Modifier.rotate(if (expanded) 180f else 0f)
                        )
                    },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                    },
                    maxLines = 1
                )
            }

            // items in dropdown
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Every pair is listed in its list order, including the one already selected, and
                // this item shadows the outer item.
                items.forEach { item ->
                    val entry = item.second
                    // A tap sends the row's key to the caller and then closes the menu, but the
                    // field keeps its old title until selected changes.
                    DropdownMenuItem(
                        text = {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                                                 verticalAlignment = Alignment.CenterVertically)
                            {
                                Icon(painterResource(entry.icon), contentDescription = "")
                                Text(text = entry.title)
                            }
                        },
                        onClick = {
                            onClick(item.first)
                            expanded = false
                        },
                        contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                    )
                }
            }
        }
    }
}
