/*
 * Hosts the main screen as two tabs, a superheat/subcool calculator and a Bluetooth meter list.
 * The tab buttons are hidden, so only showBluetoothTab and showSuperheatSubcoolTab switch tabs. On
 * create it loads the shared data model from the database on a background thread, and on stop it
 * saves the model back the same way. On start it connects a location client. Once connected, it
 * requests Bluetooth permissions, reads the last known location and, if a network is up, passes
 * the coordinates to a weather task. A missing first-load flag sends the user to SignUpActivity.
 */
package com.belvivio.smartech

import android.Manifest
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.SQLException
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TabHost
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.belvivio.smartech.bluetooth.BluetoothActivity
import com.belvivio.smartech.database.DBHelper
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.JSONWeatherTask
import com.belvivio.smartech.project.MUnitSystem

import io.fabric.sdk.android.Fabric

import java.io.IOException

import org.jetbrains.anko.doAsync

/**
 * Activity for the main screen: a TabHost for Superheat/Subcool calculators & Bluetooth-based meters list
 */

open class MainActivity : TabActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    companion object {
        /**
         * Kept in the companion so any class can reach the tabs; onCreate assigns it, and both
         * show methods act on whatever TabHost the most recently created instance stored.
         */
        var tabHost: TabHost? = null
        protected const val TAG = "Main"
        var PACKAGE_NAME: String? = null

        // Define the file name for storing the first run flag
        const val PREFS_NAME = "MyPrefsFile"
    }

    /**
     * Requested all together, with request code 1, from onConnected.
     */
    private val PERMISSIONS_BLUETOOTH = arrayOf(
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_PRIVILEGED,
        Manifest.permission.BLUETOOTH_ADVERTISE
    )

    /**
     * Assigned once in initModel and then reused; onStop dereferences it with !!, so initModel
     * must have assigned it before the activity stops.
     */
    private var myDbHelper: DBHelper? = null
    private var dataSource: MDataSource? = null
    private var mLastLocation: Location? = null

    private var mGoogleApiClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        PACKAGE_NAME = applicationContext.packageName

        // Initialize model asynchronously
        doAsync {
            // Runs on a background thread, so dataSource and myDbHelper may still be null while
            // onStart and onConnected run.
            initModel()
        }

        // Build GoogleApiClient for location services
        buildGoogleApiClient()

        // Setup TabHost
        MainActivity.tabHost = getTabHost()
        addTabs(MainActivity.tabHost!!)
    }


    override fun onStart() {
        super.onStart()

        // The client is built in onCreate, which runs before onStart, so the !! holds here;
        // connecting leads to onConnected or onConnectionFailed.
        mGoogleApiClient!!.connect()

        // Read the first-load flag
        val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // A missing key reads as false, so a fresh install counts as a first load and opens
        // SignUpActivity with request code 1.
        val isFirstLoad = settings.getBoolean("firstLoad", false)

        if (!isFirstLoad) {

            val intent = Intent(this, SignUpActivity::class.java)
            startActivityForResult(intent, 1) // Start activity with result


            // These safe calls do nothing if initModel has not yet set dataSource; otherwise they
            // turn ambient auto-fill off and set pressure units to PSIG, index 0.
            dataSource?.preferences?.autoPopAmbientTemp = false
            dataSource?.unitSystem?.setPressureUnitsType(MUnitSystem.PressureUnits.PSIG)
            dataSource?.unitSystem?.setPressureUnitsTypeInt(0)
        }
    }


    override fun onStop() {
        super.onStop()

        // Save data asynchronously
        doAsync {

            // Runs on a background thread while the activity is stopping; the !! throws if
            // initModel has not yet assigned the helper.
            myDbHelper!!.saveSmarTechData(dataSource)
        }

        // Disconnect GoogleApiClient if connected
        if (mGoogleApiClient!!.isConnected) {
            // Guarded by isConnected so the disconnect only undoes a live connection; the next
            // onStart connects again.
            mGoogleApiClient!!.disconnect()
        }
    }


    // Adds the two tabs to the TabHost

    private fun addTabs(tabHost: TabHost?) {
        val res = resources

        // Superheat/Subcool tab
        var intent = Intent().setClass(this, SuperheatSubcoolActivity::class.java)
        // The tag strings given to newTabSpec must match the ones used in showBluetoothTab and
        // showSuperheatSubcoolTab, or those calls select nothing.
        tabHost!!.addTab(
            tabHost.newTabSpec("superheatsubcool")
                .setIndicator(
                    getString(R.string.superheat_tab_label),
                    res.getDrawable(R.drawable.heatingselector)
                )
                .setContent(intent)
        )

        // Bluetooth meters tab
        intent = Intent(this, BluetoothActivity::class.java)
        tabHost.addTab(
            tabHost.newTabSpec("bluetooth")
                .setIndicator(
                    getString(R.string.meter_tab_label),
                    resources.getDrawable(R.drawable.ic_tab_bluetooth)
                )
                .setContent(intent)
        )

        // Called after both tabs exist so the calculator becomes the first tab shown; it goes
        // through the companion tabHost, which onCreate set just before calling addTabs.
        showSuperheatSubcoolTab()

        // Hide tab bars
        tabHost.tabWidget.getChildAt(0).visibility = View.GONE
        tabHost.tabWidget.getChildAt(1).visibility = View.GONE
    }

    fun showBluetoothTab() {
        tabHost?.setCurrentTabByTag("bluetooth")
    }


    fun showSuperheatSubcoolTab() {
        tabHost?.setCurrentTabByTag("superheatsubcool")
    }

    // Initializes the data model (MDataSource class), loads persisted data from the database
    fun initModel() {
        // Get the instance of MDataSource
        dataSource = MDataSource.getInstance()

        if (myDbHelper == null) {
            // PACKAGE_NAME was set in onCreate before this background work was launched, so it is
            // available here.
            myDbHelper = DBHelper.getInstance(this, PACKAGE_NAME)

            myDbHelper?.let {
                try {
                    // createDataBase must run before openDataBase; an IOException is rethrown as
                    // an Error, so loadSmarTechData is never reached without a database.
                    it.createDataBase(this)
                } catch (ioe: IOException) {
                    throw Error("Unable to create database")
                }

                try {
                    it.openDataBase(this)
                } catch (sqle: SQLException) {
                    throw sqle
                }
            }
        }

        // Fills the shared MDataSource with saved data; this runs on every call, including when
        // the helper already existed.
        myDbHelper!!.loadSmarTechData(dataSource)
    }

    override fun onConnected(connectionHint: Bundle?) {
        var hasFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        var hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        var hasBluetoothPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
        var hasBluetoothConnectPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
        var hasBluetoothAdminPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
        var hasBluetoothAdvertisePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE)
        var hasBluetoothScanPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
        var hasBluetoothPrivPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_PRIVILEGED)

        // The early return happens only when none of the eight permissions is granted; if even one
        // is granted, the Bluetooth set is requested below.
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED && hasBluetoothPermission != PackageManager.PERMISSION_GRANTED
            && hasBluetoothConnectPermission != PackageManager.PERMISSION_GRANTED && hasBluetoothAdminPermission != PackageManager.PERMISSION_GRANTED && hasBluetoothAdvertisePermission != PackageManager.PERMISSION_GRANTED
            && hasBluetoothScanPermission != PackageManager.PERMISSION_GRANTED && hasBluetoothPrivPermission != PackageManager.PERMISSION_GRANTED) {
            return
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS_BLUETOOTH,1)
        // The last location needs a location permission; a Bluetooth one alone does not do.
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return
        }

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        if (mLastLocation != null) {
            // For example, latitude 40.5 and longitude -74.25 give "lat=40.5&lon=-74.25", the
            // query text passed to the weather task.
            val locationURLString = "lat=" + mLastLocation!!.latitude + "&lon=" + mLastLocation!!.longitude
            Log.d(TAG, locationURLString)

            //Initialize the ConnectivityManager instance
            val manager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            //If no connection is available
            if (manager.activeNetworkInfo == null || manager.activeNetworkInfo!!.isAvailable == false || manager.activeNetworkInfo!!.isConnected == false) {
                //If user does want the app to auto-populate temperature
                if (dataSource!!.preferences.autoPopAmbientTemp == true) {
                    //Inform user the no connection is available to autopopulate ambient temp.
                    Toast.makeText(this, R.string.noconnection, Toast.LENGTH_LONG).show()
                }
            } else {
                // Reached only when an active network exists and is both available and connected;
                // the offline branch above only shows a Toast, and only when ambient auto-fill is
                // on.
                val weatherTask: JSONWeatherTask = JSONWeatherTask()
                weatherTask.execute(locationURLString)
            }
        } else {
            //If user does want the app to auto-populate temperature
            if (dataSource!!.preferences.autoPopAmbientTemp == true) {
                //Inform user we couldn't find their location
                Toast.makeText(this, getString(R.string.nolocationdetected), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only logs the error code; nothing here retries the connection.
     */
    override fun onConnectionFailed(result: ConnectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.errorCode)
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.i(TAG, "Connection suspended")
        // Reconnects at once; a successful reconnect calls onConnected again, which repeats the
        // permission request and the location read.
        mGoogleApiClient!!.connect()
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        // Registers this activity for both the connection callbacks and the failure callback; it
        // must run before onStart calls connect.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
    }
}
