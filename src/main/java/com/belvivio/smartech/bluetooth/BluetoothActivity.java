/*
 * Runs a Bluetooth LE meter session inside an Android activity: it scans for devices, connects
 * through BluetoothLeService, turns pressure and temperature notifications into on-screen
 * readings, and answers each valid reading with a reply packet. Scan hits arrive in
 * mLeScanCallback and the user picks one in the scan fragment. onConnect then asks the service to
 * connect, and the outcome returns as broadcasts to mReceiver, which moves on to service
 * discovery, displayServices and a one-second polling timer. The timer enables notifications and
 * the sensor, then writes command packets until a notification changes the shared status field.
 * onCharacteristicChanged decodes each notification, stores values on dataSource.bluetooth,
 * computes saturation values from the refrigerant tables and writes a reply. The service reference
 * lives in the shared MDataSource singleton, so teardown nulls it there, and view updates pass
 * through allowModificationOfFragment so hidden or paused views are left alone.
 */
package com.belvivio.smartech.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.belvivio.smartech.MainActivity;
import com.belvivio.smartech.R;
import com.belvivio.smartech.TopMenuBarFragment;
import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MUnitSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Connection state is kept in fields shared across callbacks: mDeviceInfoList and mNumDevs for
 * scan results, mConnIndex for the chosen row, mServicesRdy and status for the polling sequence,
 * and the service reference in dataSource.bluetooth.
 */
public class BluetoothActivity extends Activity {

	private static final String TAG = "BluetoothActivity";

	/* Intent request codes */
	private static final int REQ_ENABLE_BT = 0;
	private static final int REQ_DEVICE_ACT = 1;
	/**
	 * Set from the application context in onCreate; it is static, so every instance sees the last
	 * value written.
	 */
	public static String PACKAGE_NAME;

	private BluetoothLeService mBluetoothLeService = null;
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * Static and fetched again in each onResume; onConnect reads it to ask the system for the GATT
	 * connection state of the chosen device.
	 */
	private static BluetoothManager mBluetoothManager;
	/**
	 * Filled by displayServices from the service and searched by checkOad; discoverServices clears
	 * it when a new discovery starts.
	 */
	private List<BluetoothGattService> mServiceList = null;
	/**
	 * Refreshed from BluetoothLeService.getBtGatt() before most uses; enableNotifications reads
	 * whatever value was stored last.
	 */
	private BluetoothGatt mBtGatt = null;
	private BluetoothAdapter mBtAdapter = null;

	private static final int GATT_TIMEOUT = 200; // ms

	/**
	 * True while mReceiver is registered; every register and unregister call checks and updates
	 * it, so the receiver is never registered twice.
	 */
	private boolean mIsReceiving = false;
	/**
	 * Set once onScanViewReady has started Bluetooth setup; lostConnection clears it so the next
	 * scan view setup runs again.
	 */
	private boolean mInitialised = false;
	/**
	 * True once displayServices has read the service list; onViewInflated and startDeviceActivity
	 * skip discovery while it is set.
	 */
	private boolean mServicesRdy = false;

	// BLE
	private List<BleDeviceInfo> mDeviceInfoList;
	/**
	 * Mirrors whether a LE scan is running; scanLeDevice sets it from the adapter's result, and
	 * each stop path clears it.
	 */
	private boolean mScanning = false;
	/**
	 * Cleared in onResume when the system lacks the LE feature; startScan then reports an error
	 * instead of scanning.
	 */
	private boolean mBleSupported = true; // BLE adapter on this device

	private TextView tvStatus;
	/**
	 * Outgoing packet buffer shared by timerTask and enableSensors, both of which run on the
	 * polling timer's thread.
	 */
	byte[] val = new byte[6];
	/**
	 * Polling step read by timerTask: 0 enables notifications and the sensor, 1 repeats a
	 * four-byte command, 2 sends the LED flags, and 99, set by onCharacteristicChanged, ends
	 * further writes. displayServices resets it to 0.
	 */
	int status;
	/**
	 * sync and batt are toggled by the LED buttons through MyOnClickListener and copied into the
	 * packet timerTask builds in step 2.
	 */
	public static boolean sync;
	public static boolean batt;
	public static boolean show;
	private Button mSync;
	private Button mBatt;
	/**
	 * Service and configuration UUIDs of the last sensor handled by enableSensors; timerTask looks
	 * up its write target with them.
	 */
	UUID servUuid;
	UUID dataUuid;
	UUID confUuid;
	MainActivity mainActivity;
	private TopMenuBarFragment mTopMenuBarFragment;
	/**
	 * Boxed flag that addFragments and clearFragments keep in step with whether the three
	 * fragments are attached.
	 */
	Boolean fragmentsAdded;
	int loopIndex;

	/**
	 * Passed with the disconnect status text to the scan fragment's setStatus.
	 */
	private static final int STATUS_DURATION = 5;
	private int mNumDevs = 0;
	/**
	 * Row of mDeviceInfoList that is connected or being connected, or NO_DEVICE; onDeviceClick
	 * uses it to choose between connecting and disconnecting.
	 */
	private int mConnIndex = NO_DEVICE;
	private static final int NO_DEVICE = -1;

	private CheckBox cbEnabled;
	Button btnConnections;

	TextView tvT1Label, tvT1Output;
	TextView tvT2Label, tvT2Output;
	TextView tvP1Label, tvP1Output;
	TextView tvP2Label, tvP2Output;
	TextView tvTALabel, tvTAOutput;
	private MPreferences preferences;

	private BluetoothScanFragment mBluetoothScanFragment;
	private MeterReadingsFragment mReadingsFragment;
	/**
	 * Set whenever a reading reaches the screen and reset in onResume; alertUserOfLostConnection
	 * only shows its dialog while it is true.
	 */
	private boolean readingValues = false;

	private MDataSource dataSource;

	/**
	 * Daemon timer, so it does not keep the process alive; scheduled in onResume and cancelled by
	 * its own task or by onDestroy.
	 */
	Timer ambientTempTimer = new Timer(true);
	/**
	 * Fires on the timer thread and hops to the UI thread, because populateAmbientTempField
	 * touches views. Once the ambient temperature is set it fills the field and cancels the timer,
	 * which ends every task scheduled on it.
	 */
	public class ambientTempTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (preferences.ambientTempSet) {
						populateAmbientTempField();
						if (ambientTempTimer != null) {
							ambientTempTimer.cancel();
						}
					}
				}
			});
		}
	}

	/**
	 * Ten rows of three coefficients a, b, c; the saturation value is a*t*t + b*t + c, with the
	 * row picked by Refri_Range_check. Example at t = 50: row 1 gives 0.0166*2500 + 0.9396*50 +
	 * 54.686 = 143.166.
	 */
	double[] R410A_Table = new double[] { 	0.0117, 1.3342, 46.738,
			0.0166, 0.9396, 54.686,
			0.0187, 0.6809, 62.542,
			0.0203, 0.4377, 71.699,
			0.0208, 0.3515, 75.297,
			0.0230, -0.0535, 93.899,
			0.0241, -0.274, 104.982,
			0.0270, -0.913, 140.213,
			0.0320, -2.1813, 220.720,
			0.0345, -2.8717, 268.378, };

	/**
	 * Same layout as R410A_Table; selected when refri_type is 0.
	 */
	double[] R22_Table = new double[] { 	0.0082, 0.7932, 23.756,
			0.0084, 0.8098, 22.613,
			0.0115, 0.4843, 31.194,
			0.0124, 0.3644, 35.177,
			0.0126, 0.3332, 36.330,
			0.0146, -0.0280, 52.748,
			0.0160, -0.3220, 68.178,
			0.0151, -0.0989, 54.437,
			0.0187, -0.9990, 110.736,
			0.0200, -1.3700, 137.210, };

	/**
	 * Same layout as the other tables; selected when refri_type is 2.
	 */
	double[] R134A_Table = new double[] { 	0.0083, 0.3024, 9.653,
			0.0079, 0.3258, 9.401,
			0.0079, 0.3362, 8.829,
			0.0084, 0.2904, 9.641,
			0.0108, -0.0712, 23.271,
			0.0113, -0.1666, 27.806,
			0.0126, -0.4216, 40.309,
			0.0131, -0.5315, 46.347,
			0.0146, -0.8880, 67.448,
			0.0167, -1.4760, 108.560, };

	/**
	 * Eleven boundaries forming ten bands, one per table row. Readings only produce a saturation
	 * value when the temperature lies between the first and last entries, matching the raw 320 to
	 * 1500 check in onCharacteristicChanged.
	 */
	float[] Refri_degF_Range = new float[] {32.0F, 42.0F, 54.0F, 66.0F, 78.0F, 90.0F, 102.0F, 114.0F, 126.0F, 138.0F, 150.0F};

	/**
	 * Order matters: the window feature is requested before setContentView, initModel runs before
	 * onResume reads preferences, and initControls binds views from the layout just set. The
	 * fragments are only created here; addFragments attaches them later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"ActivityBluetooth onCreate");
		requestWindowFeature (Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		setContentView(R.layout.bluetooth_activity);
		this.initModel();
		mDeviceInfoList = new ArrayList<BleDeviceInfo>();
		getResources();
		mReadingsFragment = new MeterReadingsFragment();
		mBluetoothScanFragment = new BluetoothScanFragment();
		
		mTopMenuBarFragment = new TopMenuBarFragment(); 
		mTopMenuBarFragment.setShowOnlyHomeButton(true);
		fragmentsAdded = false;
		// Casts the parent activity, so this activity must run embedded in MainActivity;
		// onBackPressed, disconnect and the receiver use it to switch back to the
		// superheat/subcool tab.
		mainActivity = (MainActivity)this.getParent();
		mTopMenuBarFragment.setMainActivity(mainActivity);
		Log.d(TAG,"onCreate");
		this.initControls();
	}

	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared first because showReadingFragment, showScanFragment and every
		// allowModificationOfFragment check do nothing while the flag is set.
		isActivityPaused = false;
		readingValues = false;

		// Ensure BLE is supported
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			mBleSupported = false;
		}

		// The manager and adapter are fetched again on each resume; onScanViewReady, scanLeDevice,
		// updateGuiState and the receiver all read mBtAdapter.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = mBluetoothManager.getAdapter();

		// Only scheduled while the ambient value is still missing; each such resume adds another
		// task to the same timer.
		if (!preferences.ambientTempSet) {
			ambientTempTimer.schedule(new ambientTempTimerTask(),1000, 1000);
		}
		this.updateLabels();

		if (!mIsReceiving) {
			registerReceiver(mReceiver, makeGattUpdateIntentFilter());
			mIsReceiving = true;
		}

		// Checking the box fires the listener from initControls only when the state actually
		// changes, which sets the not-connected status text.
		cbEnabled.setChecked(true);

		/*
		 * Show the readings if the service already has a connected device,
		 * otherwise show the scan view
		 */
		if(dataSource != null && dataSource.bluetooth != null && dataSource.bluetooth.numConnectedDevices() >= 1)
			showReadingFragment();
		else
			this.showScanFragment();

	}

	/**
	 * Stores nothing in outState, and because the superclass method is not called, the framework's
	 * view and fragment state is not written either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	Boolean isActivityPaused = false;
	@Override
	protected void onPause() {
		super.onPause();
		isActivityPaused = true;
	}

	/**
	 * Removes the fragments before handing control back, so the next time a view is shown
	 * addFragments attaches fresh ones.
	 */
	@Override
	public void onBackPressed() {
		this.clearFragments();
		mainActivity.showSuperheatSubcoolTab();
	}

	/**
	 * Hides the scan view, then fades in the readings and top bar in a second transaction.
	 * addFragments runs first so the hide and show act on attached fragments, and the commits run
	 * asynchronously in the order made.
	 */
	public void showReadingFragment() {
		if(isActivityPaused){return;};
		addFragments();
		setBluetoothButtonToDisconnect();
		getFragmentManager().beginTransaction().hide(mBluetoothScanFragment).commit();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
				android.R.animator.fade_in, 
				android.R.animator.fade_out);
		transaction.show(mReadingsFragment);
		transaction.show(mTopMenuBarFragment);
		transaction.commit();
	}

	public void showScanFragment() {
		if(isActivityPaused){return;};
		addFragments();
		Log.d(TAG,"showScanFragment");
		getFragmentManager().beginTransaction().hide(mReadingsFragment).commit();
		setBluetoothButtonToScan();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
				android.R.animator.fade_in, 
				android.R.animator.fade_out);
		transaction.show(mBluetoothScanFragment);
		transaction.show(mTopMenuBarFragment);
		transaction.commit();
	}

	/**
	 * Adds all three fragments in one transaction the first time only; the flag keeps the same
	 * instances from being added twice.
	 */
	private void addFragments() {
		if (!fragmentsAdded) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.scanLayout, mBluetoothScanFragment);
			transaction.add(R.id.readingsLayout, mReadingsFragment);
			transaction.add(R.id.topLayout, mTopMenuBarFragment);

			transaction.commit();
			fragmentsAdded = true;
		}
	}
	
	/**
	 * After removal the fields get new instances, set up like those in onCreate, so the next
	 * addFragments attaches fresh fragments.
	 */
	private void clearFragments() {
		if (fragmentsAdded) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(mBluetoothScanFragment);
			transaction.remove(mReadingsFragment);
			transaction.remove(mTopMenuBarFragment);
	
			transaction.commit();
			fragmentsAdded = false;
			// Replace the removed fragments with fresh instances
			mReadingsFragment = null;
			mBluetoothScanFragment = null;
			mTopMenuBarFragment = null;
			mReadingsFragment = new MeterReadingsFragment();
			mBluetoothScanFragment = new BluetoothScanFragment();
		    mTopMenuBarFragment = new TopMenuBarFragment(); 
			mTopMenuBarFragment.setShowOnlyHomeButton(true);
			mTopMenuBarFragment.setMainActivity(mainActivity);
		}
	}
	
	/**
	 * Shows the project's outdoor dry bulb value, taken from the subcool or superheat side
	 * according to the preferences mode, with F for English units and C otherwise.
	 */
	public void populateAmbientTempField()
	{
		if (!allowModificationOfFragment(mReadingsFragment)) { return; }; //do nothing if activity not shown
		String units = "F";
		if (!dataSource.unitSystem.unitSystemIsEnglish()) {
			units = "C";
		}
		String ambient;
		if (preferences.inSubcoolMode) {
			ambient = String.valueOf(dataSource.project.getm_OutdoorDryBulbSubcoolString());
		}
		else {
			ambient = String.valueOf(dataSource.project.getm_OutdoorDryBulbSuperheatString());
		}
		
		tvTAOutput.setText(ambient + " °" + units);
	}
	
	/**
	 * Must run before any code that reads dataSource or preferences; both come from the shared
	 * MDataSource singleton.
	 */
	public void initModel()
	{
		dataSource = MDataSource.getInstance();
		preferences = dataSource.preferences;
	}

	public void initControls()
	{
		// Unchecking the box tears the connection down through disconnect; checking it only sets
		// the status text.
		CompoundButton.OnCheckedChangeListener stateListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cbEnabled.isChecked())
					tvStatus.setText(R.string.title_not_connected);
				else
					disconnect(); // Disconnect from sensor tag
			}};
	        // The button's label is its state: Disconnect disconnects, Stop ends the scan and then
	        // disconnects, and any other label starts a scan. The setBluetoothButtonTo methods set
	        // these labels.
	        View.OnClickListener click = new View.OnClickListener()
	        		{
				@Override
				public void onClick(View v)
				{
					if (btnConnections.getText().equals(getString(R.string.bluetooth_disconnect)))
					{
						disconnect();
					}
					else if (btnConnections.getText().equals(getString(R.string.bluetooth_stop)))
					{
						setBusy(true);
						stopScan();
						disconnect();
					}
					else
					{
						setBusy(true);
						startScan();
					}
				}
	        		};

			cbEnabled = findViewById(R.id.cbEnabled);
			btnConnections = findViewById(R.id.btnConnections);
			tvStatus = findViewById(R.id.tvStatus);

			cbEnabled.setOnCheckedChangeListener(stateListener);
			btnConnections.setOnClickListener(click);
			// setChecked fires the listener only on a change, so this call disconnects only if the
			// layout started with the box checked.
			cbEnabled.setChecked(false);
	 }

	public void updateLabels() {
		if (!allowModificationOfFragment(mReadingsFragment)) { return; }; //do nothing if activity not shown

		tvT1Label.setText(getString(R.string.t1_label));
        tvT2Label.setText(getString(R.string.t2_label));	
        tvP1Label.setText(getString(R.string.p1_label));	
        tvP2Label.setText(getString(R.string.p2_label));
        tvTALabel.setText(getString(R.string.ambient_label));
	}

	/**
	 * Puts a dash in each of the four reading fields, for example after lostConnection; the
	 * ambient field is left as it is.
	 */
	protected void resetOutputs() {
		if (allowModificationOfFragment(mReadingsFragment)) {
			tvT1Output.setText("-");
			tvT2Output.setText("-");
			tvP1Output.setText("-");
			tvP2Output.setText("-");
		}
	}

	/**
	 * The timers, the receiver and the service binding are always released. Bluetooth teardown
	 * runs only when a service instance is still held.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG,"onDestroy");
		// Both the polling timer and the ambient timer are stopped before the receiver and service
		// are released.
		this.cancelTimer();
		ambientTempTimer.cancel();
		if (mIsReceiving)
		{
			unregisterReceiver(mReceiver);
		}		
		mIsReceiving = false;
		if (mServiceBound)
		{
			// Unbinds through the application context, the same context startBluetoothLeService
			// bound with.
			getApplicationContext().unbindService(mServiceConnection);
		}
		// Stops any scan, closes the service and clears the shared reference so other screens see
		// no connection.
		if (dataSource.bluetooth != null)
		{
			this.scanLeDevice(false);
			dataSource.bluetooth.close();
			dataSource.bluetooth = null;
			// Without BLUETOOTH_CONNECT the method returns here; otherwise the last step turns the
			// system Bluetooth adapter off.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			mBtAdapter.disable();
		}
	}

	/**
	 * User-driven teardown: forgets the scan results and the connected row, closes the link
	 * through lostConnection, returns to the superheat/subcool tab and stops polling.
	 */
	public void disconnect() {
		mDeviceInfoList.clear();
		mConnIndex = NO_DEVICE;
		lostConnection();
		mainActivity.showSuperheatSubcoolTab();
		this.cancelTimer();
	}
	
	/**
	 * Shared cleanup for user disconnects and dropped links. Everything in the block needs a live
	 * service reference; the checkbox and outputs are reset in any case.
	 */
	public void lostConnection() {
		// We have disconnected from the device, cleanup
		if (dataSource.bluetooth != null) {
			scanLeDevice(false);
			if ((mBluetoothDevice != null) && (mBluetoothDevice.getAddress() != null))
				dataSource.bluetooth.disconnect(mBluetoothDevice.getAddress());
			dataSource.bluetooth.close();
			mInitialised = false;
			// Unregistering stops every broadcast, adapter state changes included, until onResume,
			// onScanViewReady or startDeviceActivity registers again.
			if (mIsReceiving) {
				unregisterReceiver(mReceiver);
			}

			mIsReceiving = false;
			dataSource.bluetooth = null;
			mServicesRdy = false;
		}
		// If the box was checked, this fires the listener from initControls, which runs
		// disconnect; that nested call does no second teardown because dataSource.bluetooth is
		// already null and the box is already unchecked.
		cbEnabled.setChecked(false);
		resetOutputs();
	}

	/**
	 * Stops the polling timer started by displayServices; a cancelled Timer cannot be reused, so
	 * displayServices creates a new one each time.
	 */
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs the one-time Bluetooth setup for the scan view: it registers the receiver, then either
	 * asks the user to turn Bluetooth on or starts the service. When the adapter was off, the
	 * later STATE_ON broadcast starts the service through mReceiver. Later calls only refresh the
	 * list.
	 */
	public void onScanViewReady(View view) {
		updateGuiState();
		if(!mInitialised) {
			// Register broadcast receivers
			if(!mIsReceiving) {
				registerReceiver(mReceiver, makeGattUpdateIntentFilter());
				mIsReceiving = true;
			}
			// Initialise BLE
			if(mBtAdapter == null || !mBtAdapter.isEnabled()) {
				// BLE is not enabled, start activity request to enable it.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Returning here leaves mInitialised false, so the next call tries the setup
				// again.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
				{
					return;
				}
				startActivityForResult(enableBtIntent, REQ_ENABLE_BT);
			}
			else {
				startBluetoothLeService();
			}

			mInitialised = true;
		} else {
			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Every view update in this class passes through here: true only for a non-null fragment that
	 * is visible while the activity is not paused.
	 */
	public boolean allowModificationOfFragment(Fragment f) {
		if (f != null) {
			if (f.isVisible() && !isActivityPaused) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tap by the user of a BLE device in the list
	 * @param position Position of the device in the list
	 */
	public void onDeviceClick(int position) {
		// Stop ongoing scanning as it is not needed any more

		if (mScanning) {
			stopScan();
		}
		

		showReadingFragment();
		
		cbEnabled.setEnabled(true);
		
		// Start device activity
		setBusy(true);
		// position must be a valid index into mDeviceInfoList. With no device yet, the row is
		// remembered and onConnect runs; otherwise the tapped device's address is asked to
		// disconnect and the outcome arrives as ACTION_GATT_DISCONNECTED.
		mBluetoothDevice = mDeviceInfoList.get(position).getBluetoothDevice();

		// There is currently no connection
		if (mConnIndex == NO_DEVICE) {
			// Show progress bar
			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.setStatus(getString(R.string.connecting_label));
			}
			mConnIndex = position;
			onConnect();
		}
		else { // Disconnect from device
			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.setStatus(getString(R.string.disconnecting_label));
			}
			if (mConnIndex != NO_DEVICE && dataSource != null && dataSource.bluetooth != null) {
				if ((mBluetoothDevice != null) && (mBluetoothDevice.getAddress() != null))
					dataSource.bluetooth.disconnect(mBluetoothDevice.getAddress());
			}
		}
	}

	/**
	 * Acts on the system's view of the chosen device's GATT state. A connected device gets a
	 * disconnect request, a disconnected one gets a connect through the service, fetched with
	 * getInstance if the shared reference is empty, and any transitional state reports the device
	 * as busy. Success is reported later by the ACTION_GATT_CONNECTED broadcast, and a refused
	 * connect returns to the scan view.
	 */
	void onConnect() {
		// Nothing happens when no scan has found a device.
		if (mNumDevs > 0) {
			if (dataSource != null && mBluetoothManager != null && mBluetoothDevice != null) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
				{
					return;
				}
				switch (mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT))
				{
					case BluetoothProfile.STATE_CONNECTED:
						if (dataSource.bluetooth != null) {
							dataSource.bluetooth.disconnect("");
						}
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						boolean connectTried = false;
						if (dataSource.bluetooth == null) {
							dataSource.bluetooth = BluetoothLeService.getInstance();
						}
						if (dataSource.bluetooth != null) {
							if ((mBluetoothDevice != null) && (mBluetoothDevice.getAddress() != null))
								connectTried = dataSource.bluetooth.connect(mBluetoothDevice.getAddress());
						}
						if (!connectTried) {
							setError(getString(R.string.bluetooth_connect_failed));
							showScanFragment();
						}
						break;
					default:
						setError(getString(R.string.device_busy));
						break;
				}
			}
		}
	}

	/**
	 * Shows the scan view, drops any current link, clears earlier results and starts the adapter
	 * scan. The outcome is read from mScanning, so a scan refused for lack of permission leaves
	 * mScanning as it was.
	 */
	private void startScan() {

		Log.d(TAG,"MainActivity startScan " + Boolean.toString(mScanning));
		showScanFragment();
		// Drop any current connection
		if (dataSource != null && dataSource.bluetooth != null && mBluetoothDevice != null && mConnIndex != NO_DEVICE) {		
			dataSource.bluetooth.disconnect(mBluetoothDevice.getAddress());
			mConnIndex = NO_DEVICE;
		}

		if (mBleSupported) {
			// Clear previously scanned devices
			mNumDevs = 0;
			mDeviceInfoList.clear();
			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.notifyDataSetChanged();
			}
			// Start Scanning
			scanLeDevice(true);
			// Update GUI
			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.updateGui(mScanning);
			}
			if (!mScanning) {
				setError(getString(R.string.device_discovery_start_failed));
				setBusy(false);
			}
			else {
				setBusy(true);
			}
		}
		else
			setError(getString(R.string.ble_not_supported_device));
	}

	/**
	 * Clears mScanning before the GUI update so the fragment and later checks see scanning as
	 * stopped.
	 */
	public void stopScan() {
		Log.d(TAG,"MainActivity stopScan");
		mScanning = false;
		if (allowModificationOfFragment(mBluetoothScanFragment)) {		
			mBluetoothScanFragment.updateGui(false);
		}
		scanLeDevice(false);
	}

	/**
	 * May be called off the UI thread, so all of its work is posted with runOnUiThread.
	 */
	public void onScanTimeout() {
		Log.d(TAG,"MainActivity onScanTimeout");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScanning = false;
				if (allowModificationOfFragment(mBluetoothScanFragment)) {
					mBluetoothScanFragment.onScanTimeout();
				}
				setBluetoothButtonToScan();
				scanLeDevice(false);
			}
		});
	}

	/**
	 * The error and scan view are posted to the UI thread, while the disconnect request below runs
	 * at once on the caller's thread.
	 */
	public void onConnectTimeout() {
		Log.d(TAG,"MainActivity onConnectTimeout");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setError(getString(R.string.connection_timed_out));
				showScanFragment();
			}
		});
		if (dataSource != null && dataSource.bluetooth != null && mBluetoothDevice != null && mConnIndex != NO_DEVICE) {		
			dataSource.bluetooth.disconnect(mBluetoothDevice.getAddress());
			mConnIndex = NO_DEVICE;
		}

	}

	/**
	 * Runs once the link reports GATT_SUCCESS. It loads default preferences, parses the GATT UUID
	 * resource through the GattInfo constructor (the instance itself is discarded), registers the
	 * first entry of Sensor.SENSOR_LIST for the enable methods, and then starts discovery, or
	 * shows the services if the service already holds some.
	 */
	private void startDeviceActivity() {
		Log.d(TAG,"MainActivity startDeviceActivity");	  
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		dataSource.bluetooth = BluetoothLeService.getInstance();
		mServiceList = new ArrayList<BluetoothGattService>();
		XmlResourceParser xpp = getResources().getXml(R.xml.gatt_uuid);
		new GattInfo(xpp);

		Sensor sensor = Sensor.SENSOR_LIST[0];
		// Each call appends the sensor again, and both enableSensors and enableNotifications walk
		// the whole list.
		mEnabledSensors.add(sensor);
		// Register broadcast receivers
		if(!mIsReceiving) {
			registerReceiver(mReceiver, makeGattUpdateIntentFilter());
			mIsReceiving = true;
		}		

		mBtGatt = BluetoothLeService.getBtGatt();
		if(!mServicesRdy && mBtGatt != null) {
			if(dataSource.bluetooth.getNumServices() == 0) {
				discoverServices("Called from startDeviceActivity()");
			}
			else {
				displayServices();
			}
		}
		setBluetoothButtonToDisconnect();
	}

	/**
	 * Only the status text changes, and only while scanning and the scan view is visible; with the
	 * adapter off the device list is emptied.
	 */
	public void updateGuiState() {
		Log.d(TAG,"MainActivity updateGuiState");
		if ((mBtAdapter != null) &&(mBtAdapter.isEnabled())) {
			// Update connected state
			if (mScanning) {
				if(allowModificationOfFragment(mBluetoothScanFragment)) {
					if(mConnIndex != NO_DEVICE) {
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
						{
							return;
						}
						String statusText = mBluetoothDevice.getName() + getString(R.string.space_connected);
						mBluetoothScanFragment.setStatus(statusText);
					}
					else {
						mBluetoothScanFragment.setStatus(
										mNumDevs + getString(R.string.space_devices));
					}
				}
			}
		} else {
			// Bluetooth is not on so all lists will be empty
			mDeviceInfoList.clear();
		}
	}

	/**
	 * Set Busy/Exit alternatives in action bar (spinner or exit button)
	 * @param busy If true set Busy alternative
	 */
	private void setBusy(boolean busy) {
		Log.d(TAG,"ActivityBluetooth setBusy is " + busy);
		if (allowModificationOfFragment(mBluetoothScanFragment)) {
			mBluetoothScanFragment.setBusy(busy);
		}
	}

	/**
	 * Show error message
	 * @param msg String text of the error
	 */
	void setError(String msg) {
		// The toast always appears; the scan fragment also shows the message when it is visible.
		Log.d(TAG,"ActivityBluetooth setError");
		if (allowModificationOfFragment(mBluetoothScanFragment)) {
			mBluetoothScanFragment.setError(msg);
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Creates a filter for the adapter state change broadcast and the
	 * broadcasts sent by the BluetoothLeService.
	 * @return the intent filter
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		// mReceiver compares against these same literals, so a new action has to be added in both
		// places.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("com.belvivio.smartech.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.belvivio.smartech.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.belvivio.smartech.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.belvivio.smartech.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.belvivio.smartech.ACTION_DATA_WRITE");
		intentFilter.addAction("com.belvivio.smartech.ACTION_DATA_READ");

		return intentFilter;
	}

	// Listen for broadcast from the BluetoothLeService
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override 
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action. Connect and disconnect treat a missing status extra as
			// GATT_FAILURE, while discovery, write and read treat it as GATT_SUCCESS.
			String action = intent.getAction();
			int extra;
			String uuid;
			Log.d(TAG,"MainActivity BroadcastReceiver");
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				// Reads the adapter's current state rather than the intent extra: STATE_ON starts
				// the service afresh with no device chosen, and STATE_OFF closes the activity.
				switch (mBtAdapter.getState())
				{
					case BluetoothAdapter.STATE_ON:
						mConnIndex = NO_DEVICE;
						startBluetoothLeService();
						break;
					case BluetoothAdapter.STATE_OFF:
						finish();
						break;
					default:
						Log.w(TAG, "ACTION_STATE_CHANGED not processed ");
						break;
				}

				updateGuiState();
			}// Connect
			else if ("com.belvivio.smartech.ACTION_GATT_CONNECTED".equals(action)) {
				extra = intent.getIntExtra("com.belvivio.smartech.EXTRA_STATUS",
						BluetoothGatt.GATT_FAILURE);
				if(extra == BluetoothGatt.GATT_SUCCESS) {
					setBusy(false);
					mBluetoothScanFragment.stopTimers(); // the connect timer: setBusy skips the hidden scan view
					startDeviceActivity();
				}
				else {
                    setError(getString(R.string.connect_failed_status) + extra);
					showScanFragment();
				}

			}// Disconnect
			else if ("com.belvivio.smartech.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Teardown order: forget the row, close the link and unregister this receiver,
				// alert the user if readings were showing, rebind the service for a new
				// connection, then switch tabs.
				extra = intent.getIntExtra("com.belvivio.smartech.EXTRA_STATUS",
						BluetoothGatt.GATT_FAILURE);
				if(extra == BluetoothGatt.GATT_SUCCESS) {
					setBusy(false);
					// Without BLUETOOTH_CONNECT the handler returns here, before the teardown
					// steps below.
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
					{
						return;
					}
					if (allowModificationOfFragment(mBluetoothScanFragment)) {
						if (mBluetoothDevice != null && mBluetoothDevice.getName() != null) {
							mBluetoothScanFragment.setStatus(mBluetoothDevice.getName() 
									+ getString(R.string.space_disconnected),
									STATUS_DURATION);
						}
					}
				}
				else {
					setError("Disconnect failed. Status: " + extra);
				}
				mConnIndex = NO_DEVICE;
				lostConnection();
				alertUserOfLostConnection();
				
				startBluetoothLeService();
				
				mainActivity.showSuperheatSubcoolTab();
			} // GATT services discovered
			else if ("com.belvivio.smartech.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				extra = intent.getIntExtra("com.belvivio.smartech.EXTRA_STATUS",
						BluetoothGatt.GATT_SUCCESS);
				// On success, displayServices fills mServiceList and starts polling, and checkOad
				// then searches that list.
				if(extra == BluetoothGatt.GATT_SUCCESS) {
					displayServices();
					checkOad();
				}
				else
				{
					Toast.makeText(getApplication(), getString(R.string.service_discovery_failed),
							Toast.LENGTH_LONG).show();
					showScanFragment();
					return;
				}
			} // Notification
			else if ("com.belvivio.smartech.ACTION_DATA_NOTIFY".equals(action)) {
				// Notification
				byte[] value = intent.getByteArrayExtra("com.belvivio.smartech.EXTRA_DATA");
				// Notifications carry the raw meter packet, which onCharacteristicChanged decodes.
				uuid = intent.getStringExtra("com.belvivio.smartech.EXTRA_UUID");

				onCharacteristicChanged(uuid, value);
			}  // Write
			else if ("com.belvivio.smartech.ACTION_DATA_WRITE".equals(action)) {
				extra = intent.getIntExtra("com.belvivio.smartech.EXTRA_STATUS",
						BluetoothGatt.GATT_SUCCESS);
				uuid = intent.getStringExtra("com.belvivio.smartech.EXTRA_UUID");

				onCharacteristicWrite(uuid,extra);
			}// Read
			else if ("com.belvivio.smartech.ACTION_DATA_READ".equals(action)) {
				extra = intent.getIntExtra("com.belvivio.smartech.EXTRA_STATUS",
						BluetoothGatt.GATT_SUCCESS);
				uuid = intent.getStringExtra("com.belvivio.smartech.EXTRA_UUID");
				byte[] value = intent.getByteArrayExtra("com.belvivio.smartech.EXTRA_DATA");

				onCharacteristicsRead(uuid, value, extra);
			}
			else {
				Log.w(TAG, "Unknown action: " + action);	  
			}
		}
	};

	/**
	 * Create device info object for BLE device found
	 * @param device BLE device found
	 * @param rssi Received signal strength indication
	 * @return New BleDeviceInfo object
	 */
	private BleDeviceInfo createDeviceInfo(BluetoothDevice device,
                                           int rssi) {
		Log.d(TAG,"MainActivity BleDeviceInfo");	  
		// Create new device info
        return new BleDeviceInfo(device, rssi);
	}

	/**
	 * Add new device to application data list
	 * @param device - device object to add
	 */
	private void addDevice(BleDeviceInfo device) {
		// mNumDevs rises with every add; startScan resets it together with the list.
		Log.d(TAG,"MainActivity addDevice");
		// Add device
		mNumDevs++;
		mDeviceInfoList.add(device);
		
		if (!allowModificationOfFragment(mBluetoothScanFragment)) {
			return;
		}
		// Update views
        if (mNumDevs > 1)
            mBluetoothScanFragment.setStatus(mNumDevs + getString(R.string.space_devices));
        else
            mBluetoothScanFragment.setStatus(getString(R.string.one_device));

		mBluetoothScanFragment.notifyDataSetChanged();
	}

	/**
	 * Check if the new device was already in the device list
	 * @param deviceAddress Address of the new device
	 * @return True if device found in the list
	 */
	private boolean deviceInfoExists(String deviceAddress) {
		// Matches on address, so repeated advertisements from one device count once.
		Log.d(TAG,"MainActivity deviceInfoExists");
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress().equals(deviceAddress)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns device info object for saved devices
	 * @param device - device object returned by scanning
	 * @return device info object
	 */
	private BleDeviceInfo findDeviceInfo(BluetoothDevice device) {
		// Returns null when no entry matches; the scan callback only calls it after
		// deviceInfoExists has found one.
		Log.d(TAG,"MainActivity findDeviceInfo");
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			if (mDeviceInfoList.get(i).getBluetoothDevice().getAddress().equals(device.getAddress())) {
				return mDeviceInfoList.get(i);
			}
		}
		return null;
	}

	/**
	 * Start or stop scanning for BLE compatible devices.
	 * @param enable If true enable scanning, else stop scanning
	 * @return true if scanning started
	 */
	private boolean scanLeDevice(final boolean enable) {
		Log.d(TAG,"MainActivity scanLeDevice");
		if (enable) {
			// Check if user has granted requested permissions for BLE Scanning.
			// If not return without starting a scan
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
			{
				// Without BLUETOOTH_SCAN the method returns at once, leaving mScanning untouched.
				return enable;
			}
			mScanning = mBtAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			if (mBtAdapter != null) {
				// Stopping needs only a non-null adapter and the same callback object that started
				// the scan.
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
		}

		return mScanning;
	}

	/**
	 * Called when bluetooth LE scan finds a device.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Runs on a Bluetooth thread; each result is posted to the UI thread, so device list
		// changes from scanning happen there.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Callback method for each scanned device
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BleDeviceInfo deviceInfo;

					// Add device to list if not already found
					if (deviceInfoExists(device.getAddress()) == false) {
						// New device
						deviceInfo = createDeviceInfo(device, rssi);
						addDevice(deviceInfo);
					}
					else {		// Already in list, just update RSSI
						deviceInfo = findDeviceInfo(device);
						deviceInfo.updateRssi(rssi);
						if (allowModificationOfFragment(mBluetoothScanFragment)) {
							mBluetoothScanFragment.notifyDataSetChanged();
						}
					}
				}
			});
		}
	};

	/**
	 * Returns the list of devices found by scanning
	 */
	List<BleDeviceInfo> getDeviceInfoList() {
		// Returns the live list, not a copy.
		Log.d(TAG,"MainActivity getDeviceInfoList");
		return mDeviceInfoList;
	}

	/**
	 * Create service for BluetoothLeService
	 */
	private void startBluetoothLeService() {
		// Starts the service and binds it through the application context. mServiceBound is set at
		// once, not when binding completes, and the service reference arrives later in
		// onServiceConnected.
		Log.d(TAG,"MainActivity startBluetoothLeService");
		Intent bindIntent = new Intent(this, BluetoothLeService.class);
		// Start the service
		startService(bindIntent);
		// Bind to the service
		getApplicationContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		mServiceBound = true;
	}

    private boolean mServiceBound = false;
    /**
     * Publishes the bound service into dataSource.bluetooth. If initialize fails the reference
     * stays set and only a log entry is made; a device already connected is reported to the user
     * as multiple connections.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.d(TAG,"MainActivity onServiceConnected");	  
			dataSource.bluetooth = ((BluetoothLeService.LocalBinder) service).getService();
			if(!dataSource.bluetooth.initialize()) {
				Log.e(TAG, "Unable to initialize BluetoothLeService");	        
				return;
			}
			if (dataSource.bluetooth.numConnectedDevices() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setError(getString(R.string.multiple_connections));
					}});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clears the shared reference so later checks treat the link as gone.
			dataSource.bluetooth = null;
			Log.i(TAG, "BluetoothLeService disconnected");	
			showScanFragment();
		}
	};
	
	/**
	 * Only alerts when readings have been shown since the last resume, so a drop during scanning
	 * stays silent.
	 */
	public void alertUserOfLostConnection() {
		if (!readingValues) {
			return;
		}
		AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setMessage(getString(R.string.bluetooth_connection_dropped_message));
		AlertDialog mAlertDialog = mAlertDialogBuilder.create();
		mAlertDialog.show();
	}
	
	/**
	 * Colours are ARGB: 0xff000000 is opaque black and 0xffffffff opaque white.
	 */
	public void setBluetoothButtonToScan() {
		btnConnections.setBackgroundResource(R.drawable.rounded_green_button);
		btnConnections.setTextColor(0xff000000);
		btnConnections.setText(getString(R.string.bluetooth_scan));
	} 
	
	public void setBluetoothButtonToStop() {
		btnConnections.setBackgroundResource(R.drawable.rounded_red_button);
		btnConnections.setTextColor(0xffffffff);
		btnConnections.setText(getString(R.string.bluetooth_stop));
	}
	
	public void setBluetoothButtonToDisconnect() {
		btnConnections.setBackgroundResource(R.drawable.rounded_red_button);
		btnConnections.setTextColor(0xffffffff);
		btnConnections.setText(getString(R.string.bluetooth_disconnect));
	}

	/**
	 * Read the supported services and start the polling timer
	 */
	private void displayServices() {
		// Marked ready before the read so that an exception can clear the flag and report failure.
		mServicesRdy = true;
		try {
			mServiceList = dataSource.bluetooth.getSupportedGattServices();
		}
		catch ( Exception e ) {
			e.printStackTrace();
			mServicesRdy = false;
		}

		if(mServicesRdy) {
			tvStatus.setText(R.string.title_services_completed);
			// Restarts the poll sequence at its first step, which enables notifications and the
			// sensor.
			status=0;
			mSync=findViewById(R.id.sync_led);
			mBatt=findViewById(R.id.batt_led);
			// Both LED buttons are hidden here, yet they still get the toggle listener.
			mSync.setVisibility(View.GONE);
			mBatt.setVisibility(View.GONE);
			show=true;
			sync=false;
			batt=false;
			MyOnClickListener listener=new MyOnClickListener();
			mSync.setOnClickListener(listener);
			mBatt.setOnClickListener(listener);
			// Each call creates a new Timer and cancels the one before. cancelTimer on disconnect
			// stops the current one.
			cancelTimer();
			timer = new Timer(true);
			// First run after 1 s, then every 1 s, on a daemon thread.
			timer.schedule(new timerTask(), 1000, 1000);
		}
		else {
			setError(getString(R.string.failed_read_services));
		}
	}

	/**
	 * Each tap flips sync or batt; the next step-2 packet built by timerTask carries the new
	 * value.
	 */
	class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v){
			int id = v.getId();
			if (id == R.id.sync_led) {
				sync = !sync;
			}
			else if (id == R.id.batt_led) {
				batt = !batt;
			}
		}
	}		

	/**
	 * The key is pref_ plus the lowercased sensor name plus _on, defaulting to true; a sensor
	 * named ABC would read pref_abc_on. Locale.ENGLISH keeps the lowercasing independent of the
	 * device locale.
	 */
	boolean isEnabledByPrefs(final Sensor sensor) {
		final String preferenceKey = "pref_" + sensor.name().toLowerCase(Locale.ENGLISH) + "_on";
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(preferenceKey, true);
	}

	/**
	 * Set by checkOad; null until services are discovered, or when the device lacks that service.
	 */
	BluetoothGattService getOadService() {
		return mOadService;
	}

	BluetoothGattService getConnControlService() {
		return mConnControlService;
	}

	// Services and Characteristics
	private BluetoothGattService mOadService = null;
	private BluetoothGattService mConnControlService = null;
	/**
	 * Write target for the reply packets in onCharacteristicChanged; enableSensors sets it to the
	 * configuration characteristic.
	 */
	private BluetoothGattCharacteristic charac = null;
	private BluetoothGattService serv = null;
	private List<Sensor> mEnabledSensors = new ArrayList<Sensor>();

	/**
	 * Resets both services, then walks mServiceList and stops as soon as both are found; a service
	 * the device lacks stays null.
	 */
	private void checkOad() {
		mOadService = null;
		mConnControlService = null;
		for (int ii=0; ii < mServiceList.size() && (mOadService == null || mConnControlService == null); ii++) {
			BluetoothGattService srv = mServiceList.get(ii);
			if (srv.getUuid().equals(GattInfo.OAD_SERVICE_UUID)) {
				mOadService = srv;
			}
			if (srv.getUuid().equals(GattInfo.CC_SERVICE_UUID)) {
				mConnControlService = srv;
			}
		}
	}

	Timer timer;

	/**
	 * Runs on the polling timer's thread once a second, building a packet in the shared val buffer
	 * for the current status and writing dataLen bytes to the configuration characteristic. Step 0
	 * sets status to 1 before the write check, so the first tick also writes, with length 0. After
	 * that, step 1's four bytes repeat each second until a notification sets status to 99, after
	 * which the default case writes nothing.
	 */
	public class timerTask extends TimerTask {
		@Override
		public void run() {
			int dataLen = 6;
			switch (status) {
				case 0:
					enableNotifications(true);
					enableSensors(true);
					status = 1;
					dataLen = 0;
					break;
				case 1:
					val[0] = 0x24; // $ initial cmd
					val[1] = 0x4;  // len
					val[2] = 0x5;  // command
					val[3] = 0x2D;
					dataLen = 4;
					break;
				case 2:
					val[0] = 0x24; // $ initial cmd
					val[1] = 0x6;  // len
					val[2] = 0x20; // command id
					val[3] = 0xB;  // led command
					if (sync) 
						val[4] = 1;
					else
						val[4] = 0;
					if (batt)
						val[5] = 1;
					else
						val[5] = 0;
					break;
				default:
					dataLen = 0;
					break;
			}
			if (status != 0 && status != 99) {
				if (dataSource.bluetooth != null) {
					// Re-reads the GATT handle on every tick, so a null handle after a closed link
					// skips the write.
					mBtGatt = BluetoothLeService.getBtGatt();
					BluetoothGattService serv = null;
					if (mBtGatt != null)
					   serv = mBtGatt.getService(servUuid);
					if(serv != null && confUuid != null) {
						BluetoothGattCharacteristic charac = serv.getCharacteristic(confUuid);
						dataSource.bluetooth = BluetoothLeService.getInstance();
						dataSource.bluetooth.writeCharacteristic(charac, val, dataLen);
						dataSource.bluetooth.waitIdle(GATT_TIMEOUT);
					}
				}
			}
		}
	}

	/**
	 * For each enabled sensor, stores its service and configuration UUIDs in servUuid and confUuid
	 * for timerTask and its configuration characteristic in charac for onCharacteristicChanged. It
	 * then writes a five-byte packet one byte per writeCharacteristic call, waiting after each. A
	 * missing GATT handle, service UUID or service stops the loop.
	 */
	private void enableSensors(boolean enable) {
		for (Sensor sensor  : mEnabledSensors) {
			servUuid = sensor.getService();
			confUuid = sensor.getConfig();
			mBtGatt = BluetoothLeService.getBtGatt();
			if (mBtGatt == null) {
				break;
			}
			if (servUuid == null) {
				break;
			}
			serv = mBtGatt.getService(servUuid);
			if (serv == null) {
				break;
			}
			charac = serv.getCharacteristic(confUuid);
			dataSource.bluetooth = BluetoothLeService.getInstance();
			val[0] = 0x24; // $
			val[1] = 0x5;  // len
			val[2] = 0x20; // command id
			val[3] = 0x5;
			val[4] = 0x1;

			// Send the packet one byte at a time
			for (int ii=0; ii<5; ii++) {
				if(dataSource != null && dataSource.bluetooth != null) {
					dataSource.bluetooth.writeCharacteristic(charac, val[ii]);
					dataSource.bluetooth.waitIdle(GATT_TIMEOUT);
				}
			}
			if (confUuid == null)
				break;
		}
	}

	/**
	 * Turns notifications on or off for each sensor's data characteristic, using the mBtGatt
	 * handle stored last; the loop stops at the first missing service reference, service or
	 * characteristic.
	 */
	private void enableNotifications(boolean enable) {
		for (Sensor sensor  : mEnabledSensors) {
			servUuid = sensor.getService();
			dataUuid  = sensor.getData();
			BluetoothGattService serv = mBtGatt.getService(servUuid);
			if (dataSource == null) {
				break;
			}	
			if (dataSource.bluetooth == null)
				break;
			if (serv == null) {
				break;
			}
			BluetoothGattCharacteristic charac = serv.getCharacteristic(dataUuid);
			if (charac == null) {
				break;
			}
			dataSource.bluetooth.setCharacteristicNotification(charac, enable);
			dataSource.bluetooth.waitIdle(GATT_TIMEOUT);
		}
	}

	/**
	 * Titles the screen with the device name, then starts discovery or shows the services the
	 * service already holds, but only while mServicesRdy is false.
	 */
	void onViewInflated(View view) {
		Log.d(TAG, "Gatt view ready");	  
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		setTitle(mBluetoothDevice.getName());

		mBtGatt = BluetoothLeService.getBtGatt();

		// Show the Services and Characteristics list when first started
		if (!mServicesRdy && mBtGatt != null) {
			if(dataSource.bluetooth.getNumServices() == 0)
				discoverServices("Called from onViewInflated()");
			else
				displayServices();
		}
	}

  	/**
  	 * Starts discovery on the stored GATT handle; results come back as
  	 * ACTION_GATT_SERVICES_DISCOVERED. calledby only labels the log entry.
  	 */
  	private void discoverServices(String calledby) {
  		Log.d(TAG, "discoverServices()-" + calledby);	  
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
  		if (mBtGatt.discoverServices()) {
  			Log.i(TAG, "START SERVICE DISCOVERY");
			if (mServiceList != null) {
				mServiceList.clear();
			}

			if (allowModificationOfFragment(mBluetoothScanFragment)) {
				mBluetoothScanFragment.setStatus("Service discovery started");
			}
  		} else {
			setError("Service discovery start failed");
		}

  	}

	// Characteristic write callback
  	private void onCharacteristicWrite(String uuidStr, int status) {
	  	// Logs only; the write status is not acted on.
	  	Log.d(TAG, "onCharacteristicWrite: " + uuidStr);
  	}

  	/**
  	 * Sorts each notification by its first bytes. An acknowledgement moves polling to status 99,
  	 * and a reading packet (0x14, 0xB) is checked, decoded and answered. A calibration packet
  	 * (0x14, 0x9) is answered with saturation values, and a short calibration result updates the
  	 * status text.
  	 */
  	private void onCharacteristicChanged(String uuidStr, byte[] rawValue) {
  		// Local reply buffer that shadows the field val, so the polling timer's packet is not
  		// overwritten.
  		byte[] val = new byte[8];
  		byte[] calReply = new byte[9];
		float t1 = 0;
		float t2 = 0;
  		
   		val[0] = 0x24; // $
  		val[1] = 0x8;  // len
  		val[2] = 0xb;  // command id
  		calReply[0] = 0x24; // $
  		calReply[1] = 0x9;  // len
  		calReply[2] = 0x9;  // command id
  		calReply[3] = 0x1;
  	    int dataLen = 0;
  		int replySum;
  	    byte refriPara;
  	    double[] refriTable;

  		// rawValue must hold at least three bytes here, and the reading branches read up to index
  		// 19.
  		if (rawValue[0] == '%' && rawValue[1] == 0x4 &&  
  				rawValue[2] == 0x5) {
  			status = 99;  //initialising
  			tvStatus.setText(R.string.title_connecting);
  		}
  		else if (rawValue[0] == '%' && rawValue[1] == 0x14 && 
  				rawValue[2] == 0xB) {
  			tvStatus.setText(R.string.title_services_reading);
  			int sum = 0;
  			// Checksum: the low byte of the unsigned sum of bytes 0 to 18 must equal byte 19; for
  			// example, a sum of 0x1234 requires 0x34.
  			for (loopIndex = 0; loopIndex < 19; loopIndex++)
  				sum = sum + (rawValue[loopIndex] & 0x00FF);  
  			boolean checksumOk = false;
  			if ((sum & 0x00FF) == (rawValue[19] & 0x00FF))
  				checksumOk = true;
  			else
  				checksumOk = false;
  			if (checksumOk == true) {
  				String unitStringPressure = "";
  				String unitStringT1;
  				String unitStringT2;
  				//Reading<P1>
  				int pressureReadingP1 = ((rawValue[8] & 0xFF) * 256 + (rawValue[7] & 0xFF));
  				// Each value is a little-endian 16-bit signed pair. For example, byte 7 = 0x9C and
  				// byte 8 = 0xFF give 0xFF9C = 65436; bit 15 is set, so it becomes -(65535 - 65436
  				// + 1) = -100, which is -10.0 after dividing by 10.
  				if ((pressureReadingP1 & 0x8000L) > 0)
  					pressureReadingP1 = 0 - (0xFFFF - pressureReadingP1 + 1);
  				float floatPressureReadingP1 = pressureReadingP1;
  				// Exactly plus or minus 30000 marks an out-of-range value: the suffix becomes +OL
  				// or -OL and readingP1 keeps its previous value.
  				if (floatPressureReadingP1 == 30000){
  					unitStringPressure = "+OL";
  				}
  				else if (floatPressureReadingP1 == -30000) {
  					unitStringPressure = "-OL";
  				}
  				else if (floatPressureReadingP1 <= -10) {
  					// At or below raw -10, only the unit system follows bit 2 of byte 6; no suffix
  					// is set, so unitStringP1 stays empty.
  					if ((rawValue[6] & 0x04) > 0)
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_Metric);
  					else
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_English);
  					dataSource.bluetooth.readingP1 = floatPressureReadingP1 / 10.0F  + dataSource.unitSystem.kAbsolutePressure;
  				}
  				else {
  					// Bits 0 and 1 of byte 6 pick the pressure unit, and the stored integer code
  					// differs from the index: index 1 (kPa) stores 2, index 2 stores 3 and index 3
  					// (bar) stores 1.
  					int index = (rawValue[6] & 0x03);
  					switch(index) {
  						case 0:
  							unitStringPressure = " " + getString(R.string.psig_caps);//psi suffix
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.PSIG); 
  							dataSource.unitSystem.setPressureUnitsTypeInt(0);
  							break;
  						case 1:
  							unitStringPressure = " " + getString(R.string.kpa);//kPa suffix
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.KPA); 
  							dataSource.unitSystem.setPressureUnitsTypeInt(2);
  							break;
  						case 2:
  							unitStringPressure = " " + getString(R.string.kgcm);//kg/cm2 suffix
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.KGCM); // KG/CM^2
  							dataSource.unitSystem.setPressureUnitsTypeInt(3);
  							break;
  						case 3:
  							unitStringPressure = " " + getString(R.string.bar_caps);
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.BAR); // BAR
  							dataSource.unitSystem.setPressureUnitsTypeInt(1);
  					}
  					dataSource.bluetooth.readingP1 = floatPressureReadingP1 / 10.0F  + dataSource.unitSystem.kAbsolutePressure;
  				}

  				String unitStringP1 = unitStringPressure;
  				//Pressure<P2>
  				int pressureReadingP2 = ((rawValue[10] & 0xFF) * 256 + (rawValue[9] & 0xFF));
  				// P2 is decoded the same way as P1, from bytes 9 and 10.
  				if ((pressureReadingP2 & 0x8000L) > 0)
  					pressureReadingP2 = 0 - (0xFFFF - pressureReadingP2 + 1);
  				float floatPressureReadingP2 = pressureReadingP2;
  				// unitStringPressure is shared with P1. P1's output keeps its own suffix, and shows
  				// the one P2's branch leaves only when it set none.
  				if (floatPressureReadingP2 == 30000){
  					unitStringPressure = "+OL";
  				}
  				else if (floatPressureReadingP2 == -30000) {
  					unitStringPressure = "-OL";
  				}
  				else if (floatPressureReadingP2 <= -10) {
  					if ((rawValue[6] & 0x04) > 0)
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_Metric);
  					else
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_English);
  					dataSource.bluetooth.readingP2 = floatPressureReadingP2 / 10.0F  + dataSource.unitSystem.kAbsolutePressure;
  				}
  				else {
  					int index = (rawValue[6] & 0x03);
  					switch(index) {
  						case 0:
  							unitStringPressure = " " + getString(R.string.psig_caps);
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.PSIG); 
  							dataSource.unitSystem.setPressureUnitsTypeInt(0);
  							break;
  						case 1:
  							unitStringPressure = " " + getString(R.string.kpa);
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.KPA); 
  							dataSource.unitSystem.setPressureUnitsTypeInt(2);
  							break;
  						case 2:
  							unitStringPressure = " " + getString(R.string.kgcm);
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.KGCM); // KG/CM^2
  							dataSource.unitSystem.setPressureUnitsTypeInt(3);
  							break;
  						case 3:
  							unitStringPressure = " " + getString(R.string.bar_caps);
  							dataSource.unitSystem.setPressureUnitsType(MUnitSystem.PressureUnits.BAR); // BAR
  							dataSource.unitSystem.setPressureUnitsTypeInt(1);
  					}
  					dataSource.bluetooth.readingP2 = floatPressureReadingP2 / 10.0F  + dataSource.unitSystem.kAbsolutePressure;
  				}

  				//Temperature<T1>
  				int temperatureT1 = ((rawValue[12] & 0xFF) * 256 + (rawValue[11] & 0xFF));
  				// T1 comes from bytes 11 and 12. Bit 2 of byte 6 set means Celsius and switches
  				// the unit system to metric; clear means Fahrenheit and English.
  				if ((temperatureT1 & 0x8000L) > 0)
  					temperatureT1 = 0 - (0xFFFF - temperatureT1 + 1);
  				float floatTemperatureT1 = temperatureT1;
  				if (floatTemperatureT1 == 30000){
  					unitStringT1 = "+OL";
  				}
  				else if (floatTemperatureT1 == -30000) {
  					unitStringT1 = "-OL";
  				}
  				else {
  					//1: Celsius
  					if ((rawValue[6] & 0x04) > 0) {
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_Metric);
  						dataSource.bluetooth.readingT1 = floatTemperatureT1 / 10.0F;
  						unitStringT1 = " \u00b0C ";
  					}
  					//0: Fahrenheit
  					else{
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_English);
  						dataSource.bluetooth.readingT1 = floatTemperatureT1 / 10.0F;
  						unitStringT1 = " \u00b0F ";
  					}
  				}
  				// An out-of-range temperature stores 0 rather than the raw value of plus or minus
  				// 3000.0.
  				if (unitStringT1.contains("OL"))
  					dataSource.bluetooth.readingT1 = 0;

  				//Temperature<T2>
  				int temperatureT2 = ((rawValue[14] & 0xFF) * 256 + (rawValue[13] & 0xFF));
  				// T2 comes from bytes 13 and 14 and is decoded like T1.
  				if ((temperatureT2 & 0x8000L) > 0)
  					temperatureT2 = 0 - (0xFFFF - temperatureT2 + 1);
  				float floatTemperatureT2 = temperatureT2;
  				if (floatTemperatureT2 == 30000){
  					unitStringT2 = "+OL";
  				}
  				else if (floatTemperatureT2 == -30000) {
  					unitStringT2 = "-OL";
  				}
  				else {
  					//1: Celsius
  					if ((rawValue[6] & 0x04) > 0) {
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_Metric);
  						dataSource.bluetooth.readingT2 = floatTemperatureT2 / 10.0F;
  						unitStringT2 = " \u00b0C ";
  					}
  					//0: Fahrenheit
  					else{
  						dataSource.unitSystem.setUnitsType(FormulaUnits.enum_Units.enum_Units_English);
  						dataSource.bluetooth.readingT2 = floatTemperatureT2 / 10.0F;
  						unitStringT2 = " \u00b0F ";
  					}
  				}
  				if (unitStringT2.contains("OL"))
  					dataSource.bluetooth.readingT2 = 0;

  				// t1 and t2 keep the scaled raw values even when out of range; +OL gives 3000.0,
  				// which selects row 9 but is then dropped by the 320 to 1500 checks below.
  				t1 = floatTemperatureT1 / 10.0F;
  				t2 = floatTemperatureT2 / 10.0F;

  				// Subcooling and superheat sent back to the meter come from the project's current values
  				
  				//Subcooling
  				{  
  					// The meter's own value from bytes 15 and 16 is only a fallback: a parseable
  					// project subcool string wins, scaled by 10, so "12.5" gives 125.
  					int subcoolReading = ((rawValue[16] & 0xFF) * 256 + (rawValue[15] & 0xFF));
  					if ((subcoolReading & 0x8000L) > 0)
  						subcoolReading = 0 - (0xFFFF - subcoolReading + 1);
  					try {
  						double convertedSubcool = Double.parseDouble(dataSource.project.getm_ActualSubcoolString());
  						subcoolReading = (int)(convertedSubcool * 10);
  					}
  					catch (NumberFormatException nfe) {
  						// Fallback buckets on the raw value: up to 1500 gives 500, up to 2500
  						// gives 650, up to 3500 gives 800, and up to 5000 gives 1000; anything
  						// above 5000 is sent unchanged. For example, a raw 2000 becomes 650.
  						if (subcoolReading <= 15 * 100)
  							subcoolReading = 5 * 100;
  						else if (subcoolReading > 15 * 100 && subcoolReading <= 25 * 100)
  							subcoolReading = 650;
  						else if (subcoolReading > 25 * 100 && subcoolReading <= 35 * 100)
  							subcoolReading = 8 * 100;
  						else if (subcoolReading > 35 * 100 && subcoolReading <= 50 * 100)
  							subcoolReading = 10 * 100;						
  					}
					// Packed little-endian into bytes 5 and 6; 125 gives 0x7D, then 0x00.
					val[5] = (byte)(subcoolReading & 0x00FF);
					val[6] = (byte)(((0xFF00 & subcoolReading) >> 8) & 0x00FF);
  				}

  				//Superheat
  				{
  					// Superheat follows the same pattern from bytes 17 and 18, again overridden by
  					// a parseable project value.
  					int superheatReading = ((rawValue[18] & 0xFF) * 256 + (rawValue[17] & 0xFF));
  					if ((superheatReading & 0x8000L) > 0)
  						superheatReading = 0 - (0xFFFF - superheatReading + 1);
  					try {
  						double convertedSuperheat = Double.parseDouble(dataSource.project.getm_ActualSuperheatString());
  						superheatReading = (int)(convertedSuperheat * 10);
  					}
  					catch (NumberFormatException nfe) {
  						// Buckets: up to 1500 gives 400, up to 2500 gives 600, up to 3500 gives
  						// 750, and up to 5000 gives 900; above 5000 the value is unchanged.
  						if (superheatReading <= 15 * 100)
  							superheatReading = 4 * 100;
  						else if (superheatReading > 15 * 100 && superheatReading <= 25 * 100)
  							superheatReading = 6 * 100;
  						else if (superheatReading > 25 * 100 && superheatReading <= 35 * 100)
  							superheatReading = 750;
  						else if (superheatReading > 35 * 100 && superheatReading <= 50 * 100)
  							superheatReading = 9 * 100;						
  					}
 					// Superheat goes into bytes 3 and 4, ahead of subcool in bytes 5 and 6.
 					val[3] = (byte)(superheatReading & 0x00FF);
					val[4] = (byte)((superheatReading & 0x0000FF00) >> 8 & 0x000000FF);

  				}
				// Signed bytes are summed here, but only the low eight bits are kept, and those
				// equal the low eight bits of the unsigned sum.
				replySum = 0;
				for (loopIndex = 0; loopIndex <= 6; loopIndex++) 
					replySum = replySum + val[loopIndex];
				val[7] = (byte)(replySum & 0x000000FF);

				// Saturation pressures from the refrigerant tables
				switch (dataSource.bluetooth.refri_type) {
					// refri_type 0, 1 and 2 select R22, R410A and R134A; any other value leaves
					// both saturation values at 0.
					case 0:
						refriTable = R22_Table;
						break;
					case 1:
						refriTable = R410A_Table;
						break;
					case 2:
						refriTable = R134A_Table;
						break;
					default:
						refriTable = null;
						break;
				}
				float refriPAH = 0;
				float refriPBH = 0;
				if (refriTable != null) {
	  				refriPara = Refri_Range_check(t1);
	  				refriPAH = (float)(refriTable[refriPara*3+0] * t1 * t1 + refriTable[refriPara*3+1] * t1 + refriTable[refriPara*3+2]);
					refriPara = Refri_Range_check(t2);
					refriPBH = (float)(refriTable[refriPara*3+0] * t2 * t2 + refriTable[refriPara*3+1] * t2 + refriTable[refriPara*3+2]);
				}
				// Converted to tenths plus 147 tenths. For example, 143.166 from the R410A table
				// becomes 1578.66, so readingPLA is 157.866; with no table the result is 147,
				// giving 14.7.
				float refriPAL = refriPAH * 10.0F + 14.7F*10.0F;
				float refriPBL = refriPBH * 10.0F + 14.7F *10.0F;
				// Only raw temperatures from 320 to 1500 (32.0 to 150.0) give a saturation
				// reading; all others store 0.
				if ( (temperatureT1 >= 320) && (temperatureT1 <= 1500) ) {
					dataSource.bluetooth.readingPLA = refriPAL/10.0F;
				}
				else {
					dataSource.bluetooth.readingPLA = 0.0F;
				}
				if ( (temperatureT2 >= 320) && (temperatureT2 <= 1500) ) {
					dataSource.bluetooth.readingPHA = refriPBL/10.0F;
				}
				else {
					dataSource.bluetooth.readingPHA = 0.0F;
				}
				dataLen = 8;
				// Written to charac, the characteristic enableSensors stored; the wait uses
				// GATT_TIMEOUT.
				dataSource.bluetooth.writeCharacteristic (charac, val, dataLen);
				dataSource.bluetooth.waitIdle(GATT_TIMEOUT);
  		
  				// readingValues is set only when values actually reach the screen, which arms
  				// alertUserOfLostConnection. Each value passes through convertToMetric before
  				// formatting, and P2's line uses whatever suffix is left in unitStringPressure.
  				if (allowModificationOfFragment(mReadingsFragment)) {
  					readingValues = true;
  					tvP1Output.setText(dataSource.unitSystem.stringFromNumberBLE(
  					dataSource.unitSystem.convertToMetric(dataSource.bluetooth.readingP1, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure), FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure)  + (unitStringP1.isEmpty() ? unitStringPressure : unitStringP1));
  					tvT1Output.setText(dataSource.unitSystem.stringFromNumberBLE(
  					dataSource.unitSystem.convertToMetric(dataSource.bluetooth.readingT1, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), FormulaUnits.enum_UnitsType.enum_UnitsType_Temp) + unitStringT1);
  					tvP2Output.setText(dataSource.unitSystem.stringFromNumberBLE(
  					dataSource.unitSystem.convertToMetric(dataSource.bluetooth.readingP2, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure), FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure) + unitStringPressure);
  					tvT2Output.setText(dataSource.unitSystem.stringFromNumberBLE(
  					dataSource.unitSystem.convertToMetric(dataSource.bluetooth.readingT2, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), FormulaUnits.enum_UnitsType.enum_UnitsType_Temp) + unitStringT2);
  				}
  				this.populateAmbientTempField();
  			}//if (checksumOk == true)

  		}//else if (rawValue[0] == '%' && rawValue[1] == 0x14 && rawValue[2] == 0xB)
  		else if (rawValue[0] == '%' && rawValue[1] == 0x14 && rawValue[2] == 0x9) {
  			// For a calibration request, T1 and T2 are decoded with the same 16-bit rule, and
  			// saturation values for both are sent back without the 320 to 1500 range check.
  			tvStatus.setText(R.string.title_services_cal);

  			//Temperature<T1>
  			int temperatureT1 = ((rawValue[12] & 0xFF) * 256 + (rawValue[11] & 0xFF));
  			if ((temperatureT1 & 0x8000L) > 0)
  				temperatureT1 = 0 - (0xFFFF - temperatureT1 + 1);

			t1 = temperatureT1 / 10.0F;

  			//Temperature<T2>
  			int temperatureT2 = ((rawValue[14] & 0xFF) * 256 + (rawValue[13] & 0xFF));
  			if ((temperatureT2 & 0x8000L) > 0)
  				temperatureT2 = 0 - (0xFFFF - temperatureT2 + 1);

			t2 = temperatureT2 / 10.0F;

			switch (dataSource.bluetooth.refri_type) {
				case 0:
					refriTable = R22_Table;
					break;
				case 1:
					refriTable = R410A_Table;
					break;
				case 2:
					refriTable = R134A_Table;
					break;
				default:
					refriTable = null;
					break;
			}
			float refripah = 0;
			float refripbh = 0;
			if (refriTable != null) {
	  			refriPara = Refri_Range_check(t1);
	  			refripah = (float)(refriTable[refriPara*3+0] * t1 * t1 + refriTable[refriPara*3+1] * t1 + refriTable[refriPara*3+2]);

	  			refriPara = Refri_Range_check(t2);
	  			refripbh = (float)(refriTable[refriPara*3+0] * t2 * t2 + refriTable[refriPara*3+1] * t2 + refriTable[refriPara*3+2]);
			}

			// Truncated to int tenths plus 147, then packed little-endian into bytes 4 to 7. For
			// example, 143.166 gives 1578 = 0x062A, so byte 4 is 0x2A and byte 5 is 0x06.
			int refriPAL = (int)(refripah*10.0F + 14.7F*10.0F);
			int refriPBL = (int)(refripbh*10.0F + 14.7F*10.0F);
			calReply[4] = (byte)(refriPAL & 0x00FF);
			calReply[5] = (byte)((0xFF00 & refriPAL) >> 8);
			calReply[6] = (byte)(refriPBL & 0x00FF);
			calReply[7] = (byte)((0xFF00 & refriPBL) >> 8);

			replySum = 0;
			// This checksum masks each byte and sums bytes 0 to 7 unsigned; byte 8 holds the low
			// eight bits.
			for (loopIndex = 0; loopIndex <= 7; loopIndex++)
				replySum = replySum + (calReply[loopIndex] & 0xFF);
  			calReply[8] = (byte)( replySum & 0x00FF);
			dataLen = 9;
  			dataSource.bluetooth.writeCharacteristic (charac, calReply, dataLen);
  			dataSource.bluetooth.waitIdle(GATT_TIMEOUT);
  		}
  		else if (rawValue[1] == 0x5 && rawValue[2] == 0x9) {
  			// Calibration result: byte 3 equal to 1 reports success, and any other value reports
  			// failure. This branch does not look at byte 0.
  			if (rawValue[3] == 0x1) {
  				tvStatus.setText(R.string.title_services_cal_ok);
  			} else {
  				tvStatus.setText(R.string.title_services_cal_fail);
  			}
  		}
  	}

	// Index of the temperature range (deg F) used to pick the table coefficients
	private byte Refri_Range_check(float temperature) {
		// Returns the band index 0 to 9 for a temperature: values below 32, and NaN, fall to 0,
		// and values above 138 go to 9. For example, 50 is above 42 and at most 54, so it gets 1.
		// Callers multiply by 3 to reach the coefficient row, which keeps the access within the
		// 30-entry tables.
		float[] range = Refri_degF_Range;
		int index = 0;
		if (temperature >= range[0] && temperature <= range[1])
			index = 0;
		else if (temperature > range[1] && temperature <= range[2])
			index = 1;
		else if (temperature > range[2] && temperature <= range[3])
			index = 2;
		else if (temperature > range[3] && temperature <= range[4])
			index = 3;
		else if (temperature > range[4] && temperature <= range[5])
			index = 4;
		else if (temperature > range[5] && temperature <= range[6])
			index = 5;
		else if (temperature > range[6] && temperature <= range[7])
			index = 6;
		else if (temperature > range[7] && temperature <= range[8])
			index = 7;
		else if (temperature > range[8] && temperature <= range[9])
			index = 8;
		else if (temperature > range[9])
			index = 9;
		return (byte)index;
	}

  	// Characteristics read callback
  	private void onCharacteristicsRead(String uuidStr, byte[] value, int status) {
  	}

  }
