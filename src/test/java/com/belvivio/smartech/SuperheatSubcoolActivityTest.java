/*
 * Robolectric tests of the Superheat/Subcool calculator running as a child of MainActivity. setUp
 * writes the refrigerant and settings keys the screen reads into the Constants preferences file,
 * then brings MainActivity up with its model loaded. start builds the calculator with MainActivity
 * as its parent, so the connect button can switch that activity's tabs. Background work and
 * delayed UI posts finish only while settle sleeps and idles the main looper, so every input is
 * followed by settle before any assert. The shared MDataSource model holds the project results,
 * the preferences and the meter service the screen polls.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvivio.smartech.bluetooth.BluetoothLeService;
import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 5: the Superheat/Subcool calculator, started as the app starts it (MainActivity's tab). */
@RunWith(RobolectricTestRunner.class)
public class SuperheatSubcoolActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that the refrigerant list and the settings screen write.
     */
    private final SharedPreferences settings = app.getSharedPreferences(Constants.Companion.getMypreference(), Context.MODE_PRIVATE);
    private MainActivity main;
    private ActivityController<SuperheatSubcoolActivity> tab;
    private SuperheatSubcoolActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        // R-410A from RefrigerantSelectActivity; the allowed differences and subcool target from Settings
        settings.edit().putInt("refID", 41).putInt("dewId", 0).putInt("refIndex", 29).putString("refString", "R-410A")
                .putBoolean("manualInput", true).putString("targetSubcoolField", "10")
                .putString("targetSuperheatDifferenceField", "3").putString("subcooldiff", "2").commit();
        // Built as MainActivityTest's start does, so the model is loaded before the calculator
        // opens.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        AppTestSupport.awaitModel(controller.get());
        controller.start().resume().visible();
        main = controller.get();
    }

    private void start() {
        tab = Robolectric.buildActivity(SuperheatSubcoolActivity.class);
        // The parent is set before setup, so the calculator's whole lifecycle already runs with
        // MainActivity as its parent.
        shadowOf(tab.get()).setParent(main);
        activity = tab.setup().get();
        settle();
    }

    /** Lets the background work and the UI posts (the 100 ms actual/difference pass) finish. */
    private void settle() {
        // Each round sleeps 300 ms of real time for background threads, then runs 200 ms of looper
        // time for posted work. That is 400 ms of looper time per settle, so start plus two more
        // settles give 1200 ms, past the one-second meter poll.
        for (int i = 0; i < 2; i++) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * The arguments run in field order: indoor wet bulb, outdoor dry bulb, low-side pressure and
     * temperature, then high-side pressure and temperature. A single settle follows the last one.
     */
    private void type(String iwb, String odb, String low, String lowTemp, String high, String highTemp) {
        activity.indoorWetBulbEditText.setText(iwb);
        activity.outdoorDryBulbEditText.setText(odb);
        activity.lowSideEditText.setText(low);
        activity.lowTempEditText.setText(lowTemp);
        activity.highSideEditText.setText(high);
        activity.highTempEditText.setText(highTemp);
        settle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * The resource id the background drawable was created from, compared with R.drawable
     * constants.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void typedReadingsGiveSaturationActualsTargetsDifferencesAndDeltaT() {
        start();
        assertEquals("R-410A", text(activity.refrigerantButton));
        // 118 psig = 132.7 psia: the R-410A row nearest is 40 F; 390 psig: 115 F
        type("63", "95", "118", "50", "390", "100");
        assertEquals("40.0", text(activity.vaporSaturationTextView));
        assertEquals("115.0", text(activity.liqudSaturationTextView));
        // superheat target (3 * 63 - 80 - 95) / 2 = 7, actual 50 - 40 = 10, difference 3: inside +-3
        assertEquals("7", text(activity.superHeatTargetTextView));
        assertEquals("10.0", text(activity.superHeatActualTextView));
        assertEquals("3.0", text(activity.superHeatDiffTextView));
        // Green marks a difference inside the allowed band.
        assertEquals(R.drawable.rounded_green_button, background(activity.superHeatDiffLayout));
        // subcool target 10 from settings, actual 115 - 100 = 15, difference 5: above 2
        assertEquals("10", text(activity.subCoolTargetTextView));
        assertEquals("15.0", text(activity.subCoolActualTextView));
        assertEquals("5.0", text(activity.subCoolDiffTextView));
        // Red marks a difference above the band.
        assertEquals(R.drawable.rounded_red_button, background(activity.subCoolDiffLayout));

        // 75 minus 55 gives 20.0 °F. Delta T updates on the text change, without settle.
        activity.returnAirEditText.setText("75");
        activity.supplyAirEditText.setText("55");
        assertEquals("20.0", text(activity.deltaTTextView));
        // in °C delta T stays a difference: 10 °C is 18 °F
        MDataSource.getInstance().unitSystem.setUnitsTypeWithInt(1);
        activity.returnAirEditText.setText("25");
        activity.supplyAirEditText.setText("15");
        assertEquals("10.0", text(activity.deltaTTextView));
        // The model keeps the °F difference: 10 × 9 / 5 = 18, with no 32 offset.
        assertEquals(18f, MDataSource.getInstance().project.getDeltaT(), 1e-4f);

        activity.connectTextButton.performClick();
        // The button switches the parent's tab host to the bluetooth tab.
        assertEquals("bluetooth", MainActivity.Companion.getTabHost().getCurrentTabTag());
    }

    /** Back from the refrigerant list, the results use the new refrigerant's table. */
    @Test
    public void anotherRefrigerantRecalculatesOnResume() throws Exception {
        start();
        type("63", "95", "118", "50", "390", "100");
        assertEquals("10.0", text(activity.superHeatActualTextView));
        // R-22 is chosen while the calculator is paused, as returning from the refrigerant list
        // would. Its index is looked up by name.
        tab.pause();
        int refIndex = AppTestSupport.refIndex(DBHelper.getInstance(app, app.getPackageName()).getRefList(), "R-22");
        settings.edit().putInt("refID", 6).putInt("refIndex", refIndex).putString("refString", "R-22").commit();
        // the database is held, so the table reload ends after onResume's own calculations
        SQLiteDatabase database = AppTestSupport.database();
        database.beginTransaction();
        tab.resume();
        database.endTransaction();
        settle();
        assertEquals("-20.0", text(activity.superHeatActualTextView)); // 50 F against R-22's 70 F
        // the project's results, which the report mails, use the new table too
        assertEquals(70f, MDataSource.getInstance().project.getm_TempAtInputPressureSuper(), 0.01f);
    }

    @Test
    public void withNoStoredRefrigerantTheDefaultIsShownAndStored() {
        // With all three keys removed, the screen shows R-507A and writes refID 70 back to the
        // preferences.
        settings.edit().remove("refID").remove("refIndex").remove("refString").commit();
        start();
        assertEquals("R-507A", text(activity.refrigerantButton));
        assertEquals(70, settings.getInt("refID", 0));
    }

    @Test
    public void manualTargetRefreshAndTxvSwitch() {
        // target 1 selects the manual superheat target of 14.
        settings.edit().putInt("target", 1).putString("targetSuperheatField", "14").commit();
        start();
        type("63", "95", "118", "50", "390", "100");
        // actual 10 against the manual 14: -4, below -3
        assertEquals("14", text(activity.superHeatTargetTextView));
        assertEquals("-4.0", text(activity.superHeatDiffTextView));
        // Blue marks a difference below the band.
        assertEquals(R.drawable.rounded_blue_button, background(activity.superHeatDiffLayout));

        // Refresh reads the settings again. Superheat is 10 - 9 = 1, and subcool is 15 - 16 = -1,
        // inside its allowed 2, so it turns green.
        settings.edit().putString("targetSuperheatField", "9").putString("targetSubcoolField", "16").commit();
        activity.getRefresh().performClick();
        settle();
        assertEquals("1.0", text(activity.superHeatDiffTextView));
        assertEquals("-1.0", text(activity.subCoolDiffTextView));
        assertEquals(R.drawable.rounded_green_button, background(activity.subCoolDiffLayout));

        // The non-TXV button hides itself, shows the TXV button and the non-TXV values, and clears
        // inSubcoolMode; the TXV button reverses all of this.
        activity.nonTxvPushButton.performClick();
        assertEquals(View.VISIBLE, activity.txvPushButton.getVisibility());
        assertEquals(View.GONE, activity.nonTxvPushButton.getVisibility());
        assertEquals(View.VISIBLE, activity.nonTXVValuesLayout.getVisibility());
        assertEquals(View.GONE, activity.txvValuesLayout.getVisibility());
        assertFalse(MDataSource.getInstance().preferences.inSubcoolMode);
        activity.txvPushButton.performClick();
        assertEquals(View.VISIBLE, activity.txvValuesLayout.getVisibility());
        assertEquals(View.GONE, activity.nonTXVValuesLayout.getVisibility());
        assertTrue(MDataSource.getInstance().preferences.inSubcoolMode);
    }

    @Test
    public void leavingFieldsClampsWetBulbAndCompletesPressures() {
        start();
        EditText wetBulb = activity.indoorWetBulbEditText;
        wetBulb.setText("90");
        // 90 is above the wet-bulb maximum. Leaving the field shows the toast and rewrites the
        // field to the maximum, formatted with Float.toString.
        wetBulb.getOnFocusChangeListener().onFocusChange(wetBulb, false);
        String max = Float.toString(MDataSource.getInstance().project.IndoorWetBulbSuperheatMax);
        assertEquals(app.getString(R.string.indoorwetbulb) + app.getString(R.string.cannotexceed) + max, ShadowToast.getTextOfLatestToast());
        assertEquals(max, text(wetBulb));
        // 1 is below the minimum, and the field is raised to it.
        wetBulb.setText("1");
        wetBulb.getOnFocusChangeListener().onFocusChange(wetBulb, false);
        assertEquals(Float.toString(MDataSource.getInstance().project.IndoorWetBulbSuperheatMin), text(wetBulb));

        // Leaving the pressure fields rewrites whole numbers with one decimal.
        activity.lowSideEditText.setText("118");
        activity.lowSideEditText.getOnFocusChangeListener().onFocusChange(activity.lowSideEditText, false);
        activity.highSideEditText.setText("390");
        activity.highSideEditText.getOnFocusChangeListener().onFocusChange(activity.highSideEditText, false);
        assertEquals("118.0", text(activity.lowSideEditText));
        assertEquals("390.0", text(activity.highSideEditText));
    }

    @Test
    public void meterReadingsFillTheFieldsWhenInputIsNotManual() {
        settings.edit().putBoolean("manualInput", false).commit();
        // The service is constructed directly and never connected; only its reading fields are
        // set.
        BluetoothLeService meter = new BluetoothLeService();
        // The readings are absolute. 132.7 - 14.7 = 118 and 404.7 - 14.7 = 390 are the gauge
        // values the fields must show, using the 14.70 psia the settings screen shows at its
        // starting elevation.
        meter.readingP1 = 132.7f;
        meter.readingT1 = 50f;
        meter.readingP2 = 404.7f;
        meter.readingT2 = 100f;
        MDataSource.getInstance().bluetooth = meter;
        start();
        // With manual input off, the pressure field is disabled because it is filled from the
        // meter.
        assertFalse(activity.lowSideEditText.isEnabled());
        // the first poll comes after a second
        settle();
        settle();
        assertEquals("118.0", text(activity.lowSideEditText));
        assertEquals("50.0", text(activity.lowTempEditText));
        assertEquals("390.0", text(activity.highSideEditText));
        assertEquals("100.0", text(activity.highTempEditText));
        assertEquals("40.0", text(activity.vaporSaturationTextView));
        assertEquals("115.0", text(activity.liqudSaturationTextView));
    }
}
