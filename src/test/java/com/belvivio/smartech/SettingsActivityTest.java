/*
 * Robolectric tests of the settings screen. Setup loads the model, opens SettingsActivity, and
 * keeps the controller and the mypref preferences. Tests change views through the helpers v, type,
 * text and leave. Most choices are asserted only after controller.pause, when they appear in the
 * preferences and in the MDataSource model. The elevation text, the file-type click and the update
 * button show their effects at once, and the update button also starts a mail chooser.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvivio.smartech.bluetooth.BluetoothLeService;
import com.belvivio.smartech.bluetooth.MeterStandIn;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MUnitSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 7: the settings screen, its choices written where the other screens read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MDataSource data;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity s;
    private SharedPreferences prefs;

    @Before
    public void loadModelAndOpenSettings() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.loadModel(RuntimeEnvironment.getApplication());
        data = MDataSource.getInstance();
        data.homePressed = false;
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        s = controller.get();
        prefs = s.getSharedPreferences("mypref", 0);
    }

    /**
     * The cast to T is unchecked, so a wrong view type fails with ClassCastException at the
     * caller.
     */
    private <T extends View> T v(int id) {
        return s.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Calls the focus listener directly with hasFocus false, as losing focus would. It throws if
     * the view has no listener.
     */
    private void leave(int id) {
        v(id).getOnFocusChangeListener().onFocusChange(v(id), false);
    }

    @Test
    public void eachChoiceIsWrittenWhereTheScreensReadIt() {
        v(R.id.manualInputRadioButton).performClick();
        v(R.id.cTempRadioButton).performClick();
        v(R.id.kpaPressureRadioButton).performClick();
        v(R.id.manualTargetRadioButton).performClick();
        v(R.id.autoAmbTempRadioButton).performClick();
        type(R.id.targetSuperheatField, "12");
        type(R.id.targetSubcoolField, "9");
        type(R.id.targetSuperheatDifferenceField, "4");
        type(R.id.subcoolDifferenceField, "2");
        type(R.id.allowableDifferenceValueEditText, "7");
        v(R.id.pdfCheckBox).performClick();
        // Both layouts are visible after the clicks above, before anything is saved.
        assertEquals(View.VISIBLE, v(R.id.pressureLayout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.targetSubcoolLayout).getVisibility());

        // The preference and model asserts below run only after pause.
        controller.pause();

        assertTrue(prefs.getBoolean("manualInput", false));
        // The stored codes are "c" for Celsius, 2 for kPa and 1 for a manual target.
        assertEquals("c", prefs.getString("temp", ""));
        assertEquals(2, prefs.getInt("pressure", 0));
        assertEquals(1, prefs.getInt("target", 0));
        assertEquals("12", prefs.getString("targetSuperheatField", ""));
        assertEquals("9", prefs.getString("targetSubcoolField", ""));
        assertEquals("4", prefs.getString("targetSuperheatDifferenceField", ""));
        assertEquals("2", prefs.getString("subcooldiff", ""));
        // The getInt default of 1 makes an absent key fail, so the 0 must have been written.
        assertEquals(0, prefs.getInt("emailPDF", 1));
        assertEquals(1, data.preferences.manualInput);
        assertEquals(1, data.preferences.getM_GetTarget());
        assertTrue(data.preferences.autoPopAmbientTemp);
        assertEquals(0, data.preferences.emailPDF);
        // The allowable difference field ends up as the superheat tolerance string, and the
        // subcool target as the float 9.
        assertEquals("7", data.preferences.getm_SuperheatTolaranceString());
        assertFalse(data.unitSystem.unitSystemIsEnglish());
        assertEquals(MUnitSystem.PressureUnits.KPA, data.unitSystem.getPressureUnitsType());
        assertEquals(9f, data.project.getm_TargetSubcool(), 0f);

        // The file-type choice is written on click, even after pause: file 0 in the preferences
        // and emailCSV 1 in the model.
        v(R.id.csvRadioButton).performClick();
        assertEquals(0, prefs.getInt("file", 1));
        assertEquals(1, data.preferences.emailCSV);
    }

    @Test
    public void targetFieldsOutside0To50AreClampedWithAToast() {
        // 62 is above the 50 limit. Leaving the field stores 50.0, and the toast joins the label,
        // the cannot-exceed text and the limit.
        type(R.id.targetSuperheatField, "62");
        leave(R.id.targetSuperheatField);
        assertEquals("50.0", prefs.getString("targetSuperheatField", ""));
        assertEquals(s.getString(R.string.target_superheat) + s.getString(R.string.cannotexceed) + "50.0", ShadowToast.getTextOfLatestToast());

        // -3 is below 0, so the field itself is rewritten to 0.0.
        type(R.id.targetSubcoolField, "-3");
        leave(R.id.targetSubcoolField);
        assertEquals("0.0", text(R.id.targetSubcoolField));
        assertEquals(s.getString(R.string.target_subcool) + s.getString(R.string.cannotbelessthan) + "0.0", ShadowToast.getTextOfLatestToast());

        // a cleared field is left as it is, and leaving the screen takes it as 0
        type(R.id.targetSubcoolField, "");
        leave(R.id.targetSubcoolField);
        controller.pause();
        assertEquals(0f, data.project.getm_TargetSubcool(), 0f);
    }

    @Test
    public void elevationChangesTheAtmosphericPressure() {
        String psia = s.getString(R.string.atm_pressure_psia_caps);
        // At the starting elevation the screen shows 14.70 psia. Typing 5000 shows 12.23 without
        // leaving the field, and the same value reaches the unit system and the elevation
        // preference.
        assertEquals(psia + "14.70", text(R.id.atmPressureValueTextView));
        type(R.id.elevationValueEditText, "5000");
        assertEquals(psia + "12.23", text(R.id.atmPressureValueTextView));
        assertEquals(12.23f, data.unitSystem.getkAbsolutePressure(), 0f);
        assertEquals("5000", prefs.getString("elevation", ""));
    }

    @Test
    public void profileUpdateIsCheckedThenMailedWithTheCsv() throws Exception {
        type(R.id.firstNameField, "Ann");
        type(R.id.emailField, "ann.lee@example.com");
        type(R.id.phoneField, "5550100");
        // The last name is still empty, so the fill-out alert shows.
        v(R.id.updateButton).performClick();
        assertEquals(s.getString(R.string.make_sure_fields_filled_out), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(R.id.lastNameField, "Lee");
        // An address cut off after the @ gives the valid-email alert, and no activity is started.
        type(R.id.emailField, "ann.lee@");
        v(R.id.updateButton).performClick();
        assertEquals(s.getString(R.string.enter_valid_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(s).getNextStartedActivity());

        type(R.id.emailField, "ann.lee@example.com");
        // With every field valid, the profile goes to the model and a chooser is started for
        // result under getEmailTag.
        v(R.id.updateButton).performClick();
        assertEquals("Lee", data.preferences.lastName);
        assertEquals("ann.lee@example.com", data.preferences.emailProfile);
        ShadowActivity.IntentForResult chooser = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(s.getEmailTag(), chooser.requestCode);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(s.getString(R.string.smartech_app_update), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(s.getString(R.string.smartech_app_update)));
        // The stream Uri's path is read directly as a file path. The file's last line holds the
        // four quoted fields joined by ", ".
        File csv = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("SMARTECH APP EMAIL REGISTRATION UPDATE.csv", csv.getName());
        assertTrue(new String(Files.readAllBytes(csv.toPath())).endsWith("\n\"Ann\", \"Lee\", \"ann.lee@example.com\", \"5550100\""));
        assertTrue(s.isFinishing());
    }

    @Test
    public void calibrationButtonsOpenTheInfoScreenByViewId() {
        // The loop index is the viewId extra each button must send, so this array's order has to
        // match the values 0 to 3.
        int[] buttons = {R.id.temperatureCalibrationButton, R.id.pressureZeroingButton,
                R.id.pressureCalibrationButton, R.id.selectMeasurementButton};
        for (int viewId = 0; viewId < buttons.length; viewId++) {
            v(buttons[viewId]).performClick();
            Intent info = shadowOf(s).getNextStartedActivity();
            assertEquals(CalibrationInfoActivity.class.getName(), info.getComponent().getClassName());
            assertEquals(viewId, info.getIntExtra("viewId", -1));
        }
    }

    /**
     * Every child of the input, temperature and pressure groups must match enabled; the manual
     * target button stays enabled either way.
     */
    private void assertChoicesEnabled(boolean enabled) {
        for (int id : new int[] {R.id.inputRadioGroup, R.id.tempRadioGroup, R.id.pressureRadioGroup}) {
            ViewGroup group = v(id);
            for (int i = 0; i < group.getChildCount(); i++) assertEquals(enabled, group.getChildAt(i).isEnabled());
        }
        assertTrue(v(R.id.manualTargetRadioButton).isEnabled());
    }

    @Test
    public void unitAndInputChoicesAreLockedWhileAMeterIsConnected() {
        assertChoicesEnabled(true);
        MeterStandIn meter = new MeterStandIn("00:11:22:AA:BB:CC", "HVAC Meter", -60);
        // The service is created and connected to the meter's address, then the looper is idled so
        // the posted connection work runs. Putting it in data.bluetooth and pausing then resuming
        // makes the screen apply the lock.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        service.connect(meter.device.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        data.bluetooth = service;
        controller.pause().resume();
        assertChoicesEnabled(false);

        // Closing the service and resuming again must unlock every choice.
        service.close();
        controller.pause().resume();
        assertChoicesEnabled(true);
    }
}
