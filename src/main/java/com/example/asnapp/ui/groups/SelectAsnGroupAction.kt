/*
 * Click handler that selects an ASN group by name through the view model, then calls
 * onGroupSelected after that call returns.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup

internal class SelectAsnGroupAction(
    private val auth: AuthViewModel,
    private val group: ASNGroup,
    private val onGroupSelected: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        auth.selectGroupByName(group.name)
        onGroupSelected()
    }
}
