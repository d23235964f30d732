/*
 * Keeps the signed-in session as state flows that the screens observe, seeded from AppPrefs so
 * that the theme, text size and selected group show at once. Each setter writes AppPrefs first and
 * then its flow, so a restart reads back the same values. Signing in and restoring a saved session
 * both lead into startSession, which stores the profile, loads the groups (possibly choosing one)
 * and only then sets isLoggedIn. logout clears the token, the selection, the user and the groups
 * locally, without calling the server.
 */
package com.example.asnapp.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ApiException
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.data.MyGroup
import com.example.asnapp.data.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The session: who is signed in, their groups and the selected one, and the display settings.
 * At creation a saved session is restored (isChecking stays true until the server has answered).
 */
class AuthViewModel : ViewModel() {
    private val _theme = MutableStateFlow(AppPrefs.theme)
    private val _textSize = MutableStateFlow(AppPrefs.textSize)
    /**
     * True only when a token is saved; with no token there is nothing to verify, so init makes no
     * network call.
     */
    private val _isChecking = MutableStateFlow(AppPrefs.token != null)
    private val _isLoggedIn = MutableStateFlow(false)
    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    private val _selectedGroup = MutableStateFlow(AppPrefs.selectedGroup)
    private val _myGroups = MutableStateFlow<List<MyGroup>>(emptyList())
    private val _signInError = MutableStateFlow<String?>(null)
    private val _isSigningIn = MutableStateFlow(false)

    val theme: StateFlow<String> = _theme
    val textSize: StateFlow<String> = _textSize
    val isChecking: StateFlow<Boolean> = _isChecking
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn
    val currentUser: StateFlow<UserProfile?> = _currentUser
    /** The selected group's name, "" for none. */
    val selectedGroup: StateFlow<String> = _selectedGroup
    val myGroups: StateFlow<List<MyGroup>> = _myGroups
    val signInError: StateFlow<String?> = _signInError
    val isSigningIn: StateFlow<Boolean> = _isSigningIn

    init {
        // Runs once per view model. isChecking turns false after either outcome, so a screen
        // waiting on it is released even when the fetch fails.
        if (_isChecking.value) viewModelScope.launch {
            runCatching { ApiClient.fetchProfile() }
                .onSuccess { startSession(it) }
                // A refused token is dropped; an unreachable server keeps it for the next start.
                .onFailure { if (it is ApiException) AppPrefs.token = null }
            _isChecking.value = false
        }
    }

    /**
     * Order matters: isLoggedIn turns true last, after refreshMyGroups has finished or returned
     * early on failure. Anything that reacts to it therefore already finds currentUser set, and
     * myGroups too when the fetch worked.
     */
    private suspend fun startSession(user: UserProfile) {
        _currentUser.value = user
        refreshMyGroups()
        _isLoggedIn.value = true
    }

    fun signIn(username: String, password: String) {
        // The old error is cleared before the attempt, so a retry never shows the last message
        // while it runs.
        _signInError.value = null
        _isSigningIn.value = true
        viewModelScope.launch {
            // ApiClient.signIn has already saved the token when it returns, so the group fetch in
            // startSession carries it. Only the username is trimmed; the password is sent exactly
            // as typed.
            runCatching { ApiClient.signIn(username.trim(), password) }
                .onSuccess { startSession(it) }
                .onFailure { _signInError.value = it.message ?: "Could not sign in." }
            // Reset after success and failure alike, which enables the sign-in button again.
            _isSigningIn.value = false
        }
    }

    fun logout() {
        AppPrefs.token = null
        // Goes through selectGroupByName so the saved selection is cleared as well; the next
        // user's first refreshMyGroups then picks a default group again.
        selectGroupByName("")
        _currentUser.value = null
        _myGroups.value = emptyList()
        _isLoggedIn.value = false
    }

    /**
     * Failures are ignored and the current profile stays as it is.
     */
    suspend fun refreshProfile() {
        runCatching { ApiClient.fetchProfile() }.onSuccess { _currentUser.value = it }
    }

    /** Reloads the user's groups; with none selected, the first of them (front groups first) is. */
    suspend fun refreshMyGroups() {
        // On any failure the method returns without touching myGroups or the selection.
        val groups = runCatching { ApiClient.fetchMyGroups() }.getOrElse { return }
        _myGroups.value = groups
        // Only an empty selection is replaced; a saved name is kept as it is. Example: with groups
        // A (useFront false) and B (useFront true), B is selected; with no useFront group A is
        // selected; with an empty list nothing changes.
        if (_selectedGroup.value.isEmpty()) {
            (groups.firstOrNull { it.useFront } ?: groups.firstOrNull())?.let { selectGroup(it) }
        }
    }

    fun selectGroup(group: MyGroup) = selectGroupByName(group.groupName)

    fun selectGroupByName(name: String) {
        // Saved before the flow is updated, so a restart restores the same group; "" means none.
        AppPrefs.selectedGroup = name
        _selectedGroup.value = name
    }

    /** The members of one of the user's groups, from the groups already loaded (no network). */
    fun loadGroupMembers(groupName: String, hasSplinterGroups: Boolean, useFront: Boolean): List<GroupMemberSummary> =
        _myGroups.value.firstOrNull { it.groupName == groupName }?.members ?: emptyList()

    /** "system", "light" or "dark"; kept across restarts. */
    fun setTheme(value: String) {
        AppPrefs.theme = value
        _theme.value = value
    }

    /** "small", "medium" or "large"; kept across restarts. */
    fun setTextSize(value: String) {
        AppPrefs.textSize = value
        _textSize.value = value
    }
}
