/*
 * Draws the signed-in shell: a Scaffold whose bottom NavigationBar is built from TABS and whose
 * content area shows one screen per tab index. The selected index is kept in rememberSaveable
 * state, and every screen receives the same AuthViewModel. The Groups screen is the only one that
 * changes tabs, by returning to Home once a group is chosen.
 */
package com.example.asnapp.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.account.AccountScreen
import com.example.asnapp.ui.groups.GroupsScreen
import com.example.asnapp.ui.home.HomeScreen
import com.example.asnapp.ui.messages.MessagesScreen
import com.example.asnapp.ui.notifications.NotificationsScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * A tab's position in this list is its index, and the when below maps indices to screens.
 * Reordering the list without changing the when would put the wrong screen under a label.
 */
private val TABS = listOf(
    "Home" to Icons.Filled.Home,
    "Groups" to Icons.Filled.Groups,
    "Messages" to Icons.Filled.Mail,
    "Notifications" to Icons.Filled.Notifications,
    "Account" to Icons.Filled.AccountCircle,
)

/** The signed-in frame: the five tabs behind a bottom bar. */
@Composable
fun MainScaffold(auth: AuthViewModel) {
    val palette = LocalAsnPalette.current
    // Starts on Home (index 0); rememberSaveable keeps the choice through rotation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        containerColor = palette.soft,
        bottomBar = {
            NavigationBar(containerColor = palette.surface) {
                TABS.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(
                        selected = tab == i,
                        onClick = { tab = i },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) }
                    )
                }
            }
        }
    ) { padding ->
        // The box keeps every screen, and the full-screen views a tab opens, clear of the bars.
        Box(Modifier.fillMaxSize().padding(padding)) {
            val modifier = Modifier.fillMaxSize()
            // Only the selected screen is composed. Switching tabs takes the others out of
            // composition, so their remembered state is lost. The else branch serves Account at
            // index 4 and any other value.
            when (tab) {
                0 -> HomeScreen(auth, modifier)
                // Picking a group takes the user to its feed.
                1 -> GroupsScreen(auth, onGroupSelected = { tab = 0 }, modifier = modifier)
                2 -> MessagesScreen(auth, modifier)
                3 -> NotificationsScreen(auth, modifier)
                else -> AccountScreen(auth, modifier)
            }
        }
    }
}
