/*
 * Holds the fixed headings, labels and button texts that AccountScreen passes into slots, as
 * top-level composable lambdas. Each lambda's receiver type decides where it fits. LazyItemScope
 * ones go to item(content = ...), RowScope ones to TextButton content, and receiverless ones to
 * dialog titles, bodies and field labels. None reads state, so each shows the same text wherever
 * it is used.
 */
package com.example.asnapp.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Kept as top-level values so one lambda instance is shared rather than rebuilt on each
 * recomposition. The LazyItemScope receiver means these fit only where lazy list item content is
 * expected.
 */
internal val accountInformationLabel: @Composable (LazyItemScope.() -> Unit) = { SectionLabel("Account Information") }

internal val connectorsLabel: @Composable (LazyItemScope.() -> Unit) = { SectionLabel("Connectors") }

internal val supportLabel: @Composable (LazyItemScope.() -> Unit) = { SectionLabel("Support") }

internal val accountActionsLabel: @Composable (LazyItemScope.() -> Unit) = { SectionLabel("Account Actions") }

/**
 * size sets both width and height, so this is a 12.dp square.
 */
internal val itemSpacer: @Composable (LazyItemScope.() -> Unit) = { Spacer(modifier = Modifier.size(12.dp)) }

/**
 * Same text as signOutButtonText, but this one fits any content slot, while the RowScope one fits
 * only row-receiver slots such as button content.
 */
internal val signOutText: @Composable () -> Unit = { Text("Sign Out") }

/**
 * Body text of the sign-out confirmation dialog.
 */
internal val signOutConfirmText: @Composable () -> Unit = { Text("Are you sure you want to sign out?") }

/**
 * Red like blockButtonText, so the two confirm actions look alike.
 */
internal val signOutButtonText: @Composable (RowScope.() -> Unit) = { Text("Sign Out", color = Red) }

/**
 * The five Cancel lambdas are separate values, so editing one leaves the others unchanged.
 */
internal val signOutCancelButtonText: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

/**
 * Shared by the password fields of the save-changes and delete-account dialogs.
 */
internal val passwordLabel: @Composable () -> Unit = { Text("Password") }

internal val saveCancelButtonText: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

/**
 * Serves both as the action row's content and as the change-password dialog's title.
 */
internal val changePasswordText: @Composable () -> Unit = { Text("Change Password") }

internal val currentPasswordLabel: @Composable () -> Unit = { Text("Current password") }

internal val newPasswordLabel: @Composable () -> Unit = { Text("New password") }

internal val confirmNewPasswordLabel: @Composable () -> Unit = { Text("Confirm new password") }

internal val changePasswordCancelButtonText: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

/**
 * Handed to Choices, which draws it above the theme chips.
 */
internal val displayThemeLabel: @Composable () -> Unit = { Text("Display Theme") }

internal val textSizeLabel: @Composable () -> Unit = { Text("Text Size") }

/**
 * Used for both the support row and the contact dialog's title.
 */
internal val contactUsLabel: @Composable () -> Unit = { Text("Contact Us") }

internal val messageLabel: @Composable () -> Unit = { Text("Message") }

internal val contactCancelButtonText: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

/**
 * Used for both the support row and the suggestion dialog's title.
 */
internal val suggestionBoxLabel: @Composable () -> Unit = { Text("Suggestion Box") }

internal val titleLabel: @Composable () -> Unit = { Text("Title") }

internal val categoryLabel: @Composable () -> Unit = { Text("Category") }

internal val yourSuggestionLabel: @Composable () -> Unit = { Text("Your suggestion") }

internal val suggestionCancelButtonText: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

/**
 * Used for both the support row and the terms dialog's title.
 */
internal val termsOfServiceText: @Composable () -> Unit = { Text("Terms of Service") }

/**
 * Used for both the account-actions row and the block dialog's title.
 */
internal val blockUsersText: @Composable () -> Unit = { Text("Block Users") }

/**
 * Label of the member search field, whose query must reach two trimmed characters before a search
 * is sent.
 */
internal val searchMembersText: @Composable () -> Unit = { Text("Search members") }

/**
 * Drawn on every search result row in the block dialog, next to that member's name.
 */
internal val blockButtonText: @Composable (RowScope.() -> Unit) = { Text("Block", color = Red) }
