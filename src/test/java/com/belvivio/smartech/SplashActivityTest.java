/*
 * Robolectric tests of the splash screen's start-up rules. With all four permissions granted, the
 * screen waits three seconds on the main looper, then starts MainActivity and finishes. With write
 * storage missing, it finishes at once and starts nothing. The options menu must create and
 * consume the settings item and pass on other items.
 */
package com.belvivio.smartech;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvivio.smartech.app.SmartTech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void allGrantedOpensMainActivityAfterThreeSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartTech);
        grantAll();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // idleFor moves the looper clock forward: at 2.9 s nothing has started, and the next 100
        // ms reaches the 3 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE);
    }

    @Test
    public void oneDeniedClosesTheSplash() {
        // WRITE_EXTERNAL_STORAGE is left out of the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        assertTrue(splash.isFinishing());
        // Idling five more seconds shows that no delayed start is still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void optionsMenuConsumesSettings() {
        grantAll();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        RoboMenu menu = new RoboMenu(splash);
        assertTrue(splash.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(splash.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        // Any other item id, such as android.R.id.copy, returns false.
        assertFalse(splash.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
    }
}
