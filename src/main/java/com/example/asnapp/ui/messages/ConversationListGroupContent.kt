/*
 * Renders one entry of a lazy list of groups: a clickable header with the group name and a count
 * of the other members, and, below it, those members' rows whenever the shared expandedGroup state
 * holds this group's name. The header's click handler is a remembered toggle object built from the
 * group and expandedGroup. Each member row gets a remembered action built from onOpen and that
 * member. expandedGroup holds a single name, so at most one group name is expanded at a time.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.data.MyGroup
import com.example.asnapp.ui.theme.AsnPalette

class ConversationListGroupContent(
    private val items: List<MyGroup>,
    private val auth: AuthViewModel,
    private val expandedGroup: MutableState<String?>,
    private val palette: AsnPalette,
    private val onOpen: (GroupMemberSummary) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie in 0 until items.size, otherwise List.get throws
        // IndexOutOfBoundsException; the userId null check also drops members without an id, so
        // peers never includes them or the current user.
        val group: MyGroup = items[index]
        // Other members of the group that have a display identity.
        val peers: List<GroupMemberSummary> = group.members.filter { member ->
            member.hasDisplayIdentity &&
                member.userId != null &&
                member.userId != currentUserIdOf(auth)
        }
        Column {
            // Keyed on group, so the toggle is rebuilt only when this entry's group changes and
            // clicks reuse the same instance across recompositions.
            val toggle = remember(group) {
                ConversationListGroupToggle(group, expandedGroup)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = toggle)
                    .padding(16.dp, 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = group.groupName,
                        color = palette.text,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Counts peers, not all members: a group of 3 that includes the current user
                    // shows "2 members", and exactly one peer uses the singular.
                    Text(
                        text = "${peers.size} " +
                            (if (peers.size == 1) "member" else "members"),
                        color = palette.mutedText,
                        fontSize = 12.sp
                    )
                }
                Icon(
                    imageVector = if (expandedGroup.value == group.groupName) {
                        Icons.Filled.ExpandLess
                    } else {
                        Icons.Filled.ExpandMore
                    },
                    contentDescription = null,
                    tint = palette.mutedText
                )
            }
            // Expansion is matched by groupName, so two groups sharing a name expand and collapse
            // together.
            if (expandedGroup.value == group.groupName) {
                if (peers.isEmpty()) {
                    Hint("No other members listed yet.")
                } else {
                    for (peer in peers) {
                        // Remembered per onOpen and peer so each row keeps a stable click action
                        // while neither changes.
                        val openChat = remember(onOpen, peer) {
                            ConversationListMemberOpen(onOpen, peer)
                        }
                        MemberRow(peer, true, openChat)
                    }
                }
            }
        }
    }
}
