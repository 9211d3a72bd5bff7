/*
 * Robolectric tests of the calibration screens, each run on a freshly reloaded database and model.
 * connectMeter builds a BluetoothLeService, connects it by address to a MeterStandIn, and stores
 * the service in MDataSource.bluetooth, which is where the screens look for a connected meter. The
 * pressure test sets the service's reading fields itself and runs the screen's timer task by hand.
 * The displayed values therefore follow only from those numbers and the chosen unit system.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivio.smartech.bluetooth.BluetoothLeService;
import com.belvivio.smartech.bluetooth.MeterStandIn;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MUnitSystem;
import com.belvivio.smartech.project.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Job 8: the calibration info screens; job 9: pressure calibration with the meter. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MDataSource data;

    @Before
    public void loadModel() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.loadModel(app);
        data = MDataSource.getInstance();
        // Starts from false, so that when a later assertion finds it true, the screen under test
        // set it.
        data.homePressed = false;
    }

    // The meter stand-in connected through the app's service, as the meter tab leaves it
    private BluetoothLeService connectMeter() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MeterStandIn meter = new MeterStandIn("00:11:22:AA:BB:CC", "HVAC Meter", -60);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        service.connect(meter.device.getAddress());
        // Runs the queued connection callback on the main looper, so the meter is connected before
        // the assertion checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meter.isConnected());
        // The screens read the meter from MDataSource rather than through a service binding.
        data.bluetooth = service;
        return service;
    }

    private static CalibrationInfoActivity info(int viewId) {
        return Robolectric.buildActivity(CalibrationInfoActivity.class,
                new Intent().putExtra("viewId", viewId)).setup().get();
    }

    @Test
    public void infoScreensByViewIdAndCalibrateNeedsAConnectedMeter() {
        int[] titles = {R.string.temp_calibration_title, R.string.pressure_zeroing_title,
                R.string.pressure_calibration_title, R.string.select_measurement_title};
        // viewId 0 to 3 selects the screen. Each screen must show its matching title string
        // somewhere in its view tree.
        for (int viewId = 0; viewId < 4; viewId++) {
            CalibrationInfoActivity screen = info(viewId);
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(titles[viewId]), View.FIND_VIEWS_WITH_TEXT);
            assertFalse(found.isEmpty());
        }

        // viewId 2 is pressure calibration. With no meter connected, Calibrate only shows an alert
        // and starts no activity.
        CalibrationInfoActivity screen = info(2);
        screen.findViewById(R.id.calibrateButton).performClick();
        assertEquals("Unable to Calibrate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The meter is connected after the screen already exists, which shows that the check runs
        // on each click rather than at creation.
        connectMeter();
        screen.findViewById(R.id.calibrateButton).performClick();
        assertEquals(PressureCalibrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(PressureCalibrationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pressureCalibrationShowsLiveValuesAndSetsTheRefrigerant() {
        BluetoothLeService meter = connectMeter();
        // Type 1 is R-410A, so the spinner must open on that refrigerant.
        meter.refri_type = 1;
        PressureCalibrationActivity screen = Robolectric.buildActivity(PressureCalibrationActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.refrigerantSpinner);
        assertEquals("R-410A", spinner.getSelectedItem());

        // psia, as the meter tab stores them
        meter.readingP1 = 134.7f;
        meter.readingP2 = 314.7f;
        meter.readingPLA = 132.7f;
        meter.readingPHA = 319.7f;
        // meterReadTimerTask is an inner class of the screen, so the test runs it directly instead
        // of waiting for a timer.
        screen.new meterReadTimerTask().run();
        // Worked numbers, subtracting 14.7 psi: the actual low side is 134.7 − 14.7 = 120.0 psig,
        // the target is 132.7 − 14.7 = 118.0, and the difference is 2.0. On the high side, 314.7 −
        // 319.7 = −5.0.
        assertEquals("120.0", text(screen, R.id.actualLowSideTextView));
        assertEquals("118.0", text(screen, R.id.targetLowSideTextView));
        assertEquals("2.0", text(screen, R.id.diffLowTextView));
        assertEquals("-5.0", text(screen, R.id.diffHighTextView));
        assertEquals("PSIG", text(screen, R.id.pressureUnitTextView1));

        data.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.KPA);
        data.unitSystem.setPressureUnitsTypeInt(2);
        screen.new meterReadTimerTask().run();
        // After the switch to kPa, the same 120.0 psig × 6.8948 gives about 827.37 kPa.
        assertEquals("827.37", text(screen, R.id.actualLowSideTextView));
        assertEquals("kPa", text(screen, R.id.pressureUnitTextView6));

        // Position 2 is R-134A. The selection listener runs only once the looper idles; it must
        // then write refri_type and recolour the spinner.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, meter.refri_type);
        assertEquals(Utility.FindRefColor("R-134A"), ((ColorDrawable) spinner.getBackground()).getColor());

        data.bluetooth = null;
        // With no meter in the model, the task closes the screen and sets homePressed.
        screen.new meterReadTimerTask().run();
        assertTrue(screen.isFinishing());
        assertTrue(data.homePressed);

        connectMeter();
        // With a null unit system, the screen must finish during setup.
        data.unitSystem = null;
        assertTrue(Robolectric.buildActivity(PressureCalibrationActivity.class).setup().get().isFinishing());
    }
}
