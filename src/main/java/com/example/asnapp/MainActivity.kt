/*
 * Hosts the whole Compose UI in one activity: it gets an AuthViewModel scoped to this activity,
 * reads its theme and text size state, and wraps RootView in ASNAppTheme so a change to either
 * value recomposes the themed tree.
 */
package com.example.asnapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.theme.ASNAppTheme

class MainActivity : ComponentActivity() {
    /**
     * The viewModels() delegate keeps the same AuthViewModel across configuration changes such as
     * rotation, so login state survives the activity being recreated.
     */
    private val auth: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // 观察 theme / textSize 并传给主题
            val theme by auth.theme.collectAsState()
            val textSize by auth.textSize.collectAsState()
            ASNAppTheme(theme, textSize) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    RootView(auth)
                }
            }
        }
    }
}
