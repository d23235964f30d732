/*
 * Picks the top-level screen from the auth state: a splash while the login check runs, the sign-in
 * screen when logged out, and MainScaffold when logged in, crossfading between them. SplashView
 * draws only the app icon, the name and a spinner in palette colors.
 */
package com.example.asnapp

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.MainScaffold
import com.example.asnapp.ui.SignInScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

@Composable
fun RootView(model: AuthViewModel) {
    val checking by model.isChecking.collectAsState()
    val loggedIn by model.isLoggedIn.collectAsState()
    // 三态路由：校验中（启动页）→ 未登录（SignIn）→ 已登录（主框架），用 Crossfade 切换。
    Crossfade(
        targetState = when {
            // Being logged in wins over checking: loggedIn=true with checking=true still gives
            // route 2, so the splash shows only while logged out and still checking;
            // loggedIn=false with checking=false gives route 1.
            !loggedIn -> if (checking) 0 else 1
            else -> 2
        },
        label = "root"
    ) { route ->
        when (route) {
            // Crossfade keys on the Int route, so it animates only when the route number changes,
            // not on every recomposition.
            0 -> SplashView()
            2 -> MainScaffold(model)
            else -> SignInScreen(model)
        }
    }
}

/** 冷启动闪屏：仅用于 isChecking == true 的短暂窗口 */
@Composable
private fun SplashView() {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Eco,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = palette.accent
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Example Community App",
            color = palette.text,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(16.dp))
        // The indeterminate spinner stays until isChecking turns false or the user becomes logged
        // in, either of which changes the route.
        CircularProgressIndicator(color = palette.accent)
    }
}
