/*
 * At app launch, starts crash reporting, then ensures a persisted device UUID exists.
 */
package com.fenravo.smartfront.tool

import android.app.Application

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        // 1.init crashlytics
        Fabric.with(this, Crashlytics())

        // 2.init UUID
        UuidManager(this)
    }
}
