/*
 * Renders one ordinary, non-highlighted row of a MyGroup list inside a lazy list. For an index, it
 * picks the group, compares its name with the current selection, and draws a GroupRow that is
 * always marked as a membership. The select and info callbacks are remembered action objects, and
 * the open action is null. The invoke override forwards the composer and change flags to the
 * stored composable lambda.
 */
package com.example.asnapp.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.MyGroup

import kotlin.jvm.functions.Function4

internal class MyGroupsItemContent(
    private val items: List<MyGroup>,
    private val auth: AuthViewModel,
    private val onGroupSelected: () -> Unit,
    private val selectedGroup: State<String?>,
    private val infoGroup: MutableState<InfoGroup?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private val item =
        @Composable { _: LazyItemScope, index: Int ->
            val group = items[index]
            // Selection is an exact match of groupName. Reading the State here makes the row
            // recompose when the selection changes.
            val isSelected = group.groupName == selectedGroup.value
            GroupRow(
                name = group.groupName,
                description = group.description,
                regionName = group.regionName,
                postCount = group.postCount,
                isHighlighted = false,
                isSelected = isSelected,
                isMember = true,
                onSelect = remember(auth, group, onGroupSelected) {
                    // Keyed on auth, group and onGroupSelected, so the action is rebuilt only when
                    // one of those inputs changes.
                    SelectMyGroupAction(auth, group, onGroupSelected)
                },
                onOpen = null,
                showInfoGroup = remember(group) { ShowMyGroupInfoAction(group, infoGroup) }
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
