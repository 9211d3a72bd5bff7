package com.belvivio.smartech;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvivio.smartech.bluetooth.BluetoothActivity;
import com.belvivio.smartech.bluetooth.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would: the application, the splash with its
 * permissions granted, MainActivity after the splash's delay, the sign-up a first start opens,
 * and the two tab activities with MainActivity as their parent (Robolectric's TabHost starts
 * none), the Bluetooth tab bound to its service. Writes a picture of each screen under target/screens.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTestSupport.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        show(splash.get(), "1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
        AppTestSupport.awaitModel(main.get());
        main.start().resume().visible();

        Intent signUp = shadowOf(main.get()).getNextStartedActivity();
        if (signUp != null) {
            show(Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get(), "2-sign-up");
        }
        show(startTab(main.get(), SuperheatSubcoolActivity.class), "3-superheat-subcool-tab");
        // What Android does on bindService: the Bluetooth tab gets the service's binder.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                service.onBind(null));
        show(startTab(main.get(), BluetoothActivity.class), "4-bluetooth-tab");
    }

    private static <T extends Activity> T startTab(MainActivity parent, Class<T> type) {
        ActivityController<T> tab = Robolectric.buildActivity(type);
        shadowOf(tab.get()).setParent(parent);
        tab.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return tab.get();
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": "
                + AppTestSupport.snap(activity, name));
    }
}
