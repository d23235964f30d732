/*
 * Click handler that passes the MyGroup object itself to selectGroup, then calls onGroupSelected
 * once that call returns.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.MyGroup

internal class SelectHighlightedMyGroupAction(
    private val auth: AuthViewModel,
    private val group: MyGroup,
    private val onGroupSelected: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        auth.selectGroup(group)
        onGroupSelected()
    }
}
