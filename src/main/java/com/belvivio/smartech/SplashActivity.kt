/*
 * Shows a splash layout while asking for location, storage and network-state permissions through
 * the Permissions library. Three seconds after all are granted, it opens MainActivity. A denial
 * closes the splash instead, so MainActivity is not started from here.
 */
package com.belvivio.smartech

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem

import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import org.jetbrains.anko.startActivity

import java.util.ArrayList

/**
 * Splash screen: requests permissions, transitions to MainActivity when all permissions are granted
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)

        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE)

        // Customize permission dialog options
        val options = Permissions.Options()
            .setRationaleDialogTitle("Info")
            .setSettingsDialogTitle("Warning")

        // Request permissions
        Permissions.check(this, permissions, "Please provide location permission",
            options, object : PermissionHandler() {
                // Called by the library once every requested permission is granted.
                override fun onGranted() {
                    // Permissions granted, delay transition to MainActivity
                    Handler().postDelayed({
                        startActivity<MainActivity>()
                        // Finishing removes the splash from the back stack, so pressing Back in
                        // MainActivity does not return here.
                        finish()
                    }, 3000) // Delay of 3 seconds
                }

                // Any denied permission lands here; the splash closes without opening another
                // screen.
                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                    // Permissions denied, close the splash screen
                    finish()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_splash, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item is reported as handled but does nothing; other items fall through to
        // the default handling.
        if (item.itemId == R.id.action_settings) return true
        return super.onOptionsItemSelected(item)
    }
}
