/*
 * Robolectric tests of the Bluetooth meter tab, a BluetoothActivity hosted by MainActivity and
 * talking to a MeterStandIn through BluetoothLeService. The setup grants permissions, enables the
 * shadow adapter and binds the service, then opens the tab. Tests advance the tab with scan(),
 * tap() and poll(), and feed meter packets through send(). They then read MDataSource.bluetooth,
 * the tab's text views and the bytes the meter received. Timer polls are run by hand in a fixed
 * order, and looper time is advanced to reach scan and connect timeouts.
 */
package com.belvivio.smartech.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivio.smartech.AppTestSupport;
import com.belvivio.smartech.MainActivity;
import com.belvivio.smartech.R;
import com.belvivio.smartech.database.MDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Job 12: the meter tab (BluetoothActivity inside MainActivity) against the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The address, name and RSSI given here are the ones the device list row must show.
     */
    private final MeterStandIn meter = new MeterStandIn("00:11:22:AA:BB:CC", "HVAC Meter", -60);
    private MDataSource data;
    private BluetoothActivity activity;

    @Before
    public void openTheMeterTab() throws Exception {
        // Permissions, the BLE feature and an enabled adapter come first, since the tab checks
        // them when it scans and connects.
        AppTestSupport.newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // What the system does on bindService: the app gets the service's binder
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));

        // MainActivity must finish loading its model before it resumes and before the tab is
        // opened inside it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        AppTestSupport.awaitModel(main.get());
        main.start().resume().visible();
        data = MDataSource.getInstance();
        main.get().showBluetoothTab();
        ActivityController<BluetoothActivity> tab = Robolectric.buildActivity(BluetoothActivity.class);
        shadowOf(tab.get()).setParent(main.get());
        activity = tab.setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances looper time so delayed scan and connect timeouts fire.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The meter advertises after the button starts the scan, so the scan callback is registered to
     * receive it.
     */
    private void scan() {
        activity.findViewById(R.id.btnConnections).performClick();
        meter.advertise();
        idle();
    }

    private void tap() {
        ((ListView) activity.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        idle();
    }

    // One step of the activity's one-second poll (its own timer is stopped to run them in order)
    private void poll() {
        // Stops the activity's own timer so that only these hand-run steps advance the poll
        // sequence.
        activity.cancelTimer();
        activity.new timerTask().run();
        idle();
    }

    private void connectAndPoll() {
        scan();
        tap();
        poll();
        poll();
    }

    private void send(byte[] packet) {
        meter.send(packet);
        idle();
    }

    /**
     * The final argument carries unit flags, such as PSIG or KPA | CELSIUS.
     */
    private static byte[] reading(float p1, float p2, float t1, float t2, int units) {
        return MeterStandIn.packet(MeterStandIn.READING, p1, p2, t1, t2, units);
    }

    /**
     * The most recent write the meter received, used to check replies.
     */
    private byte[] lastWritten() {
        return meter.received.get(meter.received.size() - 1);
    }

    @Test
    public void meterIsFoundConnectedReadAndAnswered() {
        scan();
        // A second advertisement from the same meter still leaves one row in the list.
        meter.advertise();
        idle();
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.descr);
        // Row text is name, address and RSSI, each on its own line.
        assertEquals("HVAC Meter\n00:11:22:AA:BB:CC\nRssi: -60 dBm", row.getText().toString());

        tap();
        assertTrue(meter.isConnected());
        assertEquals(1, data.bluetooth.numConnectedDevices());
        assertEquals(activity.getString(R.string.title_services_completed), text(R.id.tvStatus));
        assertEquals(activity.getString(R.string.bluetooth_disconnect), text(R.id.btnConnections));

        // The first poll turns on notifications and writes the first command; the second writes
        // another command; a third writes nothing.
        poll();
        assertTrue(meter.notifying);
        assertArrayEquals(new byte[] {'$', 5, 0x20, 5, 1}, meter.received.get(0));
        poll();
        assertArrayEquals(new byte[] {'$', 4, 5, 0x2D}, meter.received.get(1));
        assertEquals(activity.getString(R.string.title_connecting), text(R.id.tvStatus));
        poll();
        assertEquals(2, meter.received.size());

        // These values are set so the reply to the next reading can be checked.
        data.project.setm_ActualSuperheat(12.3f);
        data.project.setm_ActualSubcool(-8.5f);
        send(reading(120.5f, 310f, 45f, 95.5f, MeterStandIn.PSIG));
        // Stored readings are the gauge pressures plus 14.7: 120.5 gives 135.2 and 310 gives
        // 324.7, while the views show the gauge values.
        assertEquals(135.2f, data.bluetooth.readingP1, 0.001f);
        assertEquals(324.7f, data.bluetooth.readingP2, 0.001f);
        assertEquals(45f, data.bluetooth.readingT1, 0f);
        assertEquals(95.5f, data.bluetooth.readingT2, 0f);
        assertEquals("120.5 PSIG", text(R.id.tvP1Output));
        assertEquals("310.0 PSIG", text(R.id.tvP2Output));
        assertEquals("45.0 °F ", text(R.id.tvT1Output));
        byte[] reply = lastWritten();
        assertEquals(8, reply.length);
        // 123, 0 and -85, 0xFF are the little-endian 16-bit tenths of 12.3 and -8.5, followed by a
        // checksum over the first seven bytes.
        assertArrayEquals(new byte[] {'$', 8, 0x0B, 123, 0, (byte) -85, (byte) 0xFF}, Arrays.copyOf(reply, 7));
        assertEquals(MeterStandIn.checksum(reply, 7), reply[7]);
    }

    @Test
    public void meterIsListedWithoutTheConnectPermission() {
        // Scanning still lists the meter with connect permission denied.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        scan();
        assertEquals(1, ((ListView) activity.findViewById(R.id.device_list)).getChildCount());
    }

    @Test
    public void packetsAreDecodedByUnitChecksumAndOverload() {
        connectAndPoll();
        send(reading(120.5f, 310f, 45f, 95f, MeterStandIn.KPA | MeterStandIn.CELSIUS));
        assertFalse(data.unitSystem.unitSystemIsEnglish());
        // 120.5 × 6.8948 is 830.82 and 45 °F is 7.2 °C, so the unit flags switch the display and
        // unit system.
        assertEquals("830.82 kPa", text(R.id.tvP1Output));
        assertEquals("7.2 °C ", text(R.id.tvT1Output));

        int written = meter.received.size();
        byte[] broken = reading(99f, 99f, 99f, 99f, MeterStandIn.PSIG);
        // Changing one byte makes the checksum disagree, so the packet must be ignored.
        broken[19]++;
        send(broken);
        assertEquals(135.2f, data.bluetooth.readingP1, 0.001f);
        assertEquals(45f, data.bluetooth.readingT1, 0f);
        // A rejected packet gets no reply, and stored readings keep the earlier 135.2 and 45.
        assertEquals(written, meter.received.size());

        // An overload value stores 0 for T1 and shows +OL, while a negative overload on P2 shows
        // -OL.
        send(reading(120.5f, -MeterStandIn.OVERLOAD, MeterStandIn.OVERLOAD, 95f, MeterStandIn.PSIG));
        assertEquals(0f, data.bluetooth.readingT1, 0f);
        assertTrue(text(R.id.tvT1Output).endsWith("+OL"));
        assertTrue(text(R.id.tvP2Output).endsWith("-OL"));
    }

    @Test
    public void targetPressuresFollowTheRefrigerantTables() {
        connectAndPoll();
        // a·t² + b·t + c of the band's row (40 °F: row 0, 100 °F: row 5), plus 14.7
        float[][] expected = {{83.304f, 210.648f}, {133.526f, 333.249f}, {49.729f, 138.846f}};
        // Each refrigerant type uses its own table for the low and high target pressures.
        for (int type = 0; type < 3; type++) {
            data.bluetooth.refri_type = type;
            send(reading(100f, 300f, 40f, 100f, MeterStandIn.PSIG));
            assertEquals(expected[type][0], data.bluetooth.readingPLA, 0.01f);
            assertEquals(expected[type][1], data.bluetooth.readingPHA, 0.01f);
        }
        // At 31.9 °F and 150.1 °F both targets come out 0.
        send(reading(100f, 300f, 31.9f, 150.1f, MeterStandIn.PSIG));
        assertEquals(0f, data.bluetooth.readingPLA, 0f);
        assertEquals(0f, data.bluetooth.readingPHA, 0f);
    }

    @Test
    public void calibrationRequestIsAnsweredAndItsResultShown() {
        connectAndPoll();
        // Refrigerant type 0 selects the R-22 table used for the calibration reply.
        data.bluetooth.refri_type = 0;
        send(MeterStandIn.packet(MeterStandIn.CALIBRATION, 100f, 300f, 40f, 100f, MeterStandIn.PSIG));
        // R-22 table pressures in tenths plus 147: 833 and 2106
        byte[] reply = lastWritten();
        assertArrayEquals(new byte[] {'$', 9, 9, 1, 0x41, 0x03, 0x3A, 0x08}, Arrays.copyOf(reply, 8));
        assertEquals(MeterStandIn.checksum(reply, 8), reply[8]);
        assertEquals(activity.getString(R.string.title_services_cal_ok), text(R.id.tvStatus));
    }

    @Test
    public void scanAndConnectTimeOut() {
        scan();
        // After ten seconds the scan callback is unregistered and the button reads "scan" again.
        wait(10);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(activity.getString(R.string.bluetooth_scan), text(R.id.btnConnections));

        // An unreachable meter makes the connect time out after 60 seconds with a toast and the
        // status view shown.
        meter.reachable = false;
        tap();
        wait(60);
        assertEquals(activity.getString(R.string.connection_timed_out), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.status).isShown());

        // A connection that is made is kept past the connect timeout
        meter.reachable = true;
        tap();
        wait(60);
        assertTrue(meter.isConnected());
    }

    private void assertCleanedUpOnTheCalculatorTab() {
        assertFalse(meter.isConnected());
        // data.bluetooth may already be null after cleanup, which counts as having no connected
        // devices.
        assertTrue(data.bluetooth == null || data.bluetooth.numConnectedDevices() == 0);
        assertNull(BluetoothLeService.getBtGatt());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbEnabled)).isChecked());
        assertEquals("superheatsubcool", MainActivity.Companion.getTabHost().getCurrentTabTag());
    }

    @Test
    public void disconnectCleansUpAndReturnsToTheCalculator() {
        connectAndPoll();
        // The connect button reads "disconnect" once connected, so this click disconnects.
        activity.findViewById(R.id.btnConnections).performClick();
        idle();
        assertCleanedUpOnTheCalculatorTab();
    }

    @Test
    public void lostConnectionCleansUpAndReturnsToTheCalculator() {
        connectAndPoll();
        send(reading(120.5f, 310f, 45f, 95f, MeterStandIn.PSIG));
        // Dropping the link from the meter's side must clean up like a user disconnect.
        meter.drop();
        idle();
        assertCleanedUpOnTheCalculatorTab();
        // Cleanup also resets the P1 output text to "-".
        assertEquals("-", text(R.id.tvP1Output));
    }
}
