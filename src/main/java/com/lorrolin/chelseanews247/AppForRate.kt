/*
 * Installs MultiDex when the base context is attached, then passes the application context to
 * CheckRateApp.moUngDung once the app is created.
 */
package com.lorrolin.chelseanews247

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class AppForRate : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        CheckRateApp.moUngDung(applicationContext)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
