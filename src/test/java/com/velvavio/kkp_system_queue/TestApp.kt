package com.velvavio.kkp_system_queue

import androidx.work.Configuration
import androidx.work.WorkManager

// The host's part of the start: on a device the androidx.startup provider initialises WorkManager
// before MainApplication.onCreate; Robolectric runs no manifest provider, so the tests do it here.
class TestApp : MainApplication() {
    override fun onCreate() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        super.onCreate()
    }
}
