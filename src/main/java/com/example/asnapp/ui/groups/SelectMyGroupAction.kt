/*
 * Selects a MyGroup by object rather than by name, then calls onGroupSelected after the selection.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.MyGroup

internal class SelectMyGroupAction(
    private val auth: AuthViewModel,
    private val group: MyGroup,
    private val onGroupSelected: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        auth.selectGroup(group)
        onGroupSelected()
    }
}
