/*
 * Robolectric tests of the main screen, driven through the shared MDataSource model and the
 * database behind it. Each test prepares the state it needs from a new process: the firstLoad
 * flag, the auto-populate preference, a location, or missing network. It then brings MainActivity
 * up through create, model load, start and resume. Results are read from the live model, from a
 * model reloaded through DBHelper, from the next started activity or from the latest toast. The
 * weather tests point the app at a local server through the weather.url system property and poll
 * the main looper until the fetched value arrives.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.location.JSONWeatherParser;
import com.belvivio.smartech.location.WeatherServerStandIn;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 2: the main screen; job 3: the ambient temperature from the weather service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    /**
     * Builds the activity in two steps: AppTestSupport.awaitModel is called on the created
     * activity before start, resume and visible. The final idle runs whatever those steps posted
     * to the main looper, so callers can assert on started activities and toasts at once.
     */
    private ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        AppTestSupport.awaitModel(main.get());
        main.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * commit writes synchronously, so the flag is stored before the activity is built. Without it
     * a start opens SignUpActivity, as the first test asserts.
     */
    private void setFirstLoadDone() {
        app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("firstLoad", true).commit();
    }

    @Test
    public void firstStartCopiesTheDatabaseLoadsTheModelAndOpensSignUp() throws Exception {
        ActivityController<MainActivity> main = start();

        // The database file under the app's data directory must exist with content after the first
        // start.
        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/smartech_v12.jet").length() > 0);
        assertEquals(2, MainActivity.Companion.getTabHost().getTabWidget().getTabCount());
        assertEquals("superheatsubcool", MainActivity.Companion.getTabHost().getCurrentTabTag());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartOpensNoSignUpAndStopSavesTheModel() throws Exception {
        setFirstLoadDone();
        ActivityController<MainActivity> main = start();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // The values are set on the live model after start, so only the save done on pause and
        // stop can put them in the database. The 1.5 s sleep leaves room for a save that runs off
        // the test thread.
        MDataSource model = MDataSource.getInstance();
        model.project.setm_IndoorWetBulbSuperheat(63.5f);
        model.preferences.autoPopAmbientTemp = true;
        main.pause().stop();
        Thread.sleep(1500);

        // getInstance can hand back the same object the activity used, so both values are
        // overwritten in memory first. The asserts can then only pass if loadSmarTechData reads
        // 63.5 and true back from the database.
        MDataSource reloaded = MDataSource.getInstance();
        reloaded.project.setm_IndoorWetBulbSuperheat(0f);
        reloaded.preferences.autoPopAmbientTemp = false;
        DBHelper.getInstance(app, app.getPackageName()).loadSmarTechData(reloaded);
        assertEquals(63.5f, reloaded.project.getm_IndoorWetBulbSuperheat(), 0.01f);
        assertTrue(reloaded.preferences.autoPopAmbientTemp);
    }

    /**
     * Prepares a later start with the ambient temperature auto-populated. firstLoad keeps the
     * sign-up away, and the flag is saved through DBHelper so MainActivity reads it from the
     * database when it loads the model.
     */
    private void autoPopulateOn() throws Exception {
        setFirstLoadDone();
        DBHelper helper = AppTestSupport.loadModel(app);
        MDataSource.getInstance().preferences.autoPopAmbientTemp = true;
        helper.saveSmarTechData(MDataSource.getInstance());
    }

    /**
     * Grants fine location, enables the GPS provider and gives it a last-known fix at 40.5, -3.25,
     * stamped with the current time.
     */
    private void knownLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-3.25);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void weatherFillsAmbientAndOutdoorDryBulbs() throws Exception {
        // 293.15 K is 20 °C, which is the 68 °F that every assert below expects.
        WeatherServerStandIn server = new WeatherServerStandIn(293.15f);
        System.setProperty("weather.url", server.baseUrl());
        // The finally block stops the server even when an assert fails.
        try {
            autoPopulateOn();
            knownLocation();
            start();
            // Polls for up to 10 s, idling the main looper every 50 ms so a result posted from the
            // background fetch is applied. The loop ends early once the outdoor dry bulb is within
            // 0.05 of 68.
            long end = System.currentTimeMillis() + 10000;
            MDataSource model = MDataSource.getInstance();
            while (Math.abs(model.project.getm_OutdoorDryBulbSubcool() - 68f) > 0.05f
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One reading fills three values: the ambient temperature preference and both outdoor
            // dry bulb fields.
            assertEquals(68f, model.preferences.getAmbientTemp(), 0.05f);
            assertEquals(68f, model.project.getm_OutdoorDryBulbSuperheat(), 0.05f);
            assertEquals(68f, model.project.getm_OutdoorDryBulbSubcool(), 0.05f);

            // with °C chosen the same reading is still kept as 68 °F
            AppTestSupport.newProcess();
            autoPopulateOn();
            model = MDataSource.getInstance();
            model.unitSystem.setUnitsTypeWithInt(1);
            // Saved so the Celsius choice is in the database that the next start loads the model
            // from.
            DBHelper.getInstance(app, app.getPackageName()).saveSmarTechData(model);
            start();
            end = System.currentTimeMillis() + 10000;
            while (Math.abs(model.project.getm_OutdoorDryBulbSuperheat() - 68f) > 0.05f
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(68f, model.project.getm_OutdoorDryBulbSuperheat(), 0.05f);
        } finally {
            server.stop();
        }
    }

    @Test
    public void noNetworkOrNoLocationGivesItsToast() throws Exception {
        autoPopulateOn();
        knownLocation();
        // A null active network with a known location leads to the no-connection toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(app.getString(R.string.noconnection), ShadowToast.getTextOfLatestToast());

        AppTestSupport.newProcess();
        // Clears the first toast, so the next assert can only be met by a new one.
        ShadowToast.reset();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start();
        assertEquals(app.getString(R.string.nolocationdetected), ShadowToast.getTextOfLatestToast());
    }

    /** A Bluetooth permission alone asks for the Bluetooth set but reads no location. */
    @Test
    public void bluetoothPermissionWithoutLocationReadsNoLocation() throws Exception {
        autoPopulateOn();
        knownLocation();
        // knownLocation granted fine location; it is denied here and only BLUETOOTH_CONNECT is
        // granted. With the network also null, any location read would show the no-connection
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertNull(ShadowToast.getTextOfLatestToast()); // the no-connection toast comes after a location
    }

    /**
     * getWeather must reject an HTML body by throwing JSONException instead of returning a result.
     */
    @Test(expected = JSONException.class)
    public void unreadableWeatherAnswerThrows() throws Exception {
        JSONWeatherParser.getWeather("<html>not found</html>");
    }
}
