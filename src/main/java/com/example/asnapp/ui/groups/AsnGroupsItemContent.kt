/*
 * Renders one row of an ASNGroup list inside a lazy list. For an item index, it looks up the
 * group, works out membership and selection, and draws a GroupRow that is never highlighted. The
 * select, open and info callbacks are action objects held with remember, so each is rebuilt only
 * when its keys change. The invoke override passes the composer and change flags straight on to
 * the stored composable lambda.
 */
package com.example.asnapp.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup

import kotlin.jvm.functions.Function4

import kotlinx.coroutines.CoroutineScope

internal class AsnGroupsItemContent(
    private val items: List<ASNGroup>,
    private val myNames: Set<String>,
    private val auth: AuthViewModel,
    private val onGroupSelected: () -> Unit,
    private val scope: CoroutineScope,
    private val selectedGroup: State<String?>,
    private val infoGroup: MutableState<InfoGroup?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private val item =
        @Composable { _: LazyItemScope, index: Int ->
            val group = items[index]
            // Membership compares the lowercased name, so myNames must hold lowercase entries:
            // "Alpha" counts as a membership only if "alpha" is in the set.
            val isMine = myNames.contains(group.name.lowercase())
            // Selection is an exact, case-sensitive name match. Reading the State here makes the
            // row recompose when the selection changes.
            val isSelected = group.name == selectedGroup.value
            GroupRow(
                name = group.name,
                description = group.description,
                regionName = group.regionName,
                postCount = group.postCount,
                isHighlighted = false,
                isSelected = isSelected,
                isMember = isMine,
                onSelect = remember(auth, group, onGroupSelected) {
                    SelectAsnGroupAction(auth, group, onGroupSelected)
                },
                onOpen = remember(scope, group, auth) {
                    // This row passes an open action; the MyGroups rows pass null instead.
                    OpenAsnGroupAction(scope, auth, group)
                },
                showInfoGroup = remember(group) { ShowAsnGroupInfoAction(group, infoGroup) }
            )
        }

    // A composable lambda is compiled to a function that also takes the composer and change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (item as Function4<LazyItemScope, Int, Composer, Int, Unit>).invoke(scope, index, composer, changed)
    }
}
