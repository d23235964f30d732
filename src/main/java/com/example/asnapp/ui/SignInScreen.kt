/*
 * Shows the sign-in form, or the account-creation form in its place, and hands submission to
 * AuthViewModel.signIn. Progress and errors come from the view model's isSigningIn and signInError
 * flows, so the screen itself holds only the typed text and whether the create form is open.
 * Nothing here reacts to success; the view model's isLoggedIn changes instead.
 */
package com.example.asnapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.theme.LocalAsnPalette

@Composable
fun SignInScreen(auth: AuthViewModel) {
    val palette = LocalAsnPalette.current
    val signingIn by auth.isSigningIn.collectAsState()
    val signInError by auth.signInError.collectAsState()
    // Plain remember, so the typed text is lost on rotation.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The create-account form replaces the sign-in form while open; the typed sign-in fields survive.
    var creating by remember { mutableStateOf(false) }

    if (creating) {
        // Both callbacks only close the form. Creating an account does not sign in, so the user
        // then signs in with the new details.
        CreateAccountScreen(onClose = { creating = false }, onCreated = { creating = false })
        // Returning early keeps the sign-in column from being drawn under the create form.
        return
    }

    Column(
        Modifier.fillMaxSize().background(palette.soft).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Aloha Service Network", color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = username, onValueChange = { username = it },
            label = { Text("Username") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = password, onValueChange = { password = it },
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // Present only after a failed attempt, and cleared when the next attempt starts.
        signInError?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp) }
        // Disabled while either field is blank or a request is running, so a second tap cannot
        // start another sign-in.
        Button(
            onClick = { auth.signIn(username, password) },
            enabled = username.isNotBlank() && password.isNotBlank() && !signingIn,
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner takes the label's place for the length of the request.
            if (signingIn) CircularProgressIndicator(color = Color.White, modifier = Modifier.padding(2.dp))
            else Text("Sign In", color = Color.White, fontWeight = FontWeight.SemiBold)
        }
        TextButton(onClick = { creating = true }) { Text("Create Account", color = palette.accent) }
    }
}
