/*
 * Binds the Context to five data singletons in Application.onCreate, which Android calls once per
 * process before any activity starts, so they are ready before the first screen is built.
 */
package com.example.asnapp

import android.app.Application
import android.content.Context
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.ReadTracker

/**
 * Application 进程级初始化点：把各个单例（ApiClient / AppPrefs / LikeTracker / ReadTracker / NotificationSettings）
 * 统一在这里绑定 Context。
 */
class AsnApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ApiClient.init(this)
        AppPrefs.init(this)
        LikeTracker.init(this)
        ReadTracker.init(this)
        NotificationSettings.init(this)
    }
}
