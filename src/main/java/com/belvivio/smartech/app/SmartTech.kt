/*
 * At process start, turns on Stetho with default settings, then registers Crashlytics through
 * Fabric.
 */
package com.belvivio.smartech.app

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.facebook.stetho.Stetho

import io.fabric.sdk.android.Fabric

class SmartTech : Application() {
    override fun onCreate() {
        super.onCreate()
        Stetho.initializeWithDefaults(this)
        Fabric.with(this, Crashlytics())
    }
}
