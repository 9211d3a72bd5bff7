package com.belvivio.smartech.bluetooth;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.belvivio.smartech.R;
import com.belvivio.smartech.timer.CustomTimer;
import com.belvivio.smartech.timer.CustomTimerCallback;

import java.util.List;

/**
 * Hosts the scan list and status line. The host activity must be a BluetoothActivity: onCreateView
 * casts to it, and the timers and list clicks report back to it.
 */
public class BluetoothScanFragment extends Fragment {

    /* tag for logging */
    private static final String TAG = "BluetoothScanFragment";

    /**
     * The progress bar's maximum is also set to this value, so one tick per second fills the bar
     * exactly when the scan timer expires.
     */
    private final int SCAN_TIMEOUT = 10;        // Set timeout (in seconds) scan time
    private final int CONNECT_TIMEOUT = 60;     // Set timeout (in seconds) for connect time to device

    private BluetoothActivity mActivity = null;
    private Context mContext;                               // The application context


    /* UI */
    private TextView mStatus;                               // Display the Operation status
    private ProgressBar mProgressBar;                       // progress bar used to display a busy indication
    private TextView mScanInstructions;
    /**
     * Built once, on the first notifyDataSetChanged, around the activity's device list.
     */
    private DeviceListAdapter mDeviceAdapter = null;        // Adapter to bind scan result lists
    private ListView mDeviceListView = null;                // ListView object to control the list display
    private LinearLayout scanResultsLayout;

    private CustomTimer mScanTimer = null;                 // This timer will be used to stop the scanning activity after timeout
    private CustomTimer mConnectTimer = null;              // This timer  for connect request to device

    // this event will be fired when the user clicks the choice from the device list
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // The connect timer is created before the request so its timeout still reaches the
        // activity if no connection ever reports back. The position is an index into the
        // activity's device list, the same list the adapter shows.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // First, start a timer for connection, stopping one left from an earlier tap
            if (mConnectTimer != null)
                mConnectTimer.stop();
            mConnectTimer = new CustomTimer(mProgressBar, CONNECT_TIMEOUT, mPgConnectCallback);

            // Now all set for a connection request, next make one
            mActivity.onDeviceClick(position);
        }
    };

    /**
     * The TimerCallback class that will be called when a timer expires or is stopped
     */
    private CustomTimerCallback mPgScanCallback = new CustomTimerCallback() {

        @Override
        public void onTick(int currentSecond) {
            /* do nothing here, progress bar is already ticking */
        }


        // Runs when SCAN_TIMEOUT seconds have elapsed; the activity decides how the scan ends.
        @Override
        public void onTimeout() {
            mActivity.onScanTimeout();
        }
    };

    /**
     * The TimerCallback class that will be called when a timer expires or is stopped
     */
    private CustomTimerCallback mPgConnectCallback = new CustomTimerCallback() {

        @Override
        public void onTick(int currentSecond) {
            /* do nothing here, progress bar is already ticking */
        }


        // Runs CONNECT_TIMEOUT seconds after the latest device was chosen, unless stopTimers ran
        // first.
        @Override
        public void onTimeout() {
            mActivity.onConnectTimeout();
        }
    };

    /**
     * Default constructor
     */
    public BluetoothScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.scan_fragment, container, false);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        mActivity = (BluetoothActivity) getActivity();
        mContext = mActivity.getApplicationContext();

        // init the UI elements for ease of use
        mStatus = view.findViewById(R.id.status);
        mScanInstructions = view.findViewById(R.id.scanInstructions);
        // Initialize the views.
        mDeviceListView = view.findViewById(R.id.device_list);
        mDeviceListView.setClickable(true);
        mDeviceListView.setOnItemClickListener(mDeviceClickListener);
        mDeviceListView.setBackgroundColor(Color.WHITE);
        scanResultsLayout = view.findViewById(R.id.scanResults);

        mProgressBar = view.findViewById(R.id.pb_busy);
        // Ties the bar's range to the scan timer, which is constructed with this bar and
        // SCAN_TIMEOUT.
        mProgressBar.setMax(SCAN_TIMEOUT);
        // Called last so that every view field is set before the activity starts using this
        // fragment.
        mActivity.onScanViewReady(view);                        // Notify the caller that the view is ready and initialized

        return view;
    }

    public void updateUIForScan() {
        mScanInstructions.setVisibility(View.GONE);
        scanResultsLayout.setVisibility(View.VISIBLE);
    }

    public void updateUIForStop() {
        mScanInstructions.setVisibility(View.VISIBLE);
        scanResultsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Scanning stops and the timers are cleared before the fragment leaves the foreground.
        mActivity.stopScan();
        setBusy(false);
        super.onPause();
    }

    /**
     * Set status text and color
     *
     * @param str  String describing status message
     */
    void setStatus(String str) {
        // set the text to green to indicate no error
        mStatus.setText(str);
        mStatus.setTextAppearance(mContext, R.style.statusStyle_Success);
    }
    // Timer to clear status
    private CustomTimer mStatusTimer;

    /**
     * The status text is cleared after the given number of seconds. No progress bar is attached to
     * this timer.
     */
    void setStatus(String str, int timeout) {
        setStatus(str);
        if (mStatusTimer != null)
            mStatusTimer.stop();
        mStatusTimer = new CustomTimer(null, timeout, mClearStatusCallback);
    }

    /**
     * The TimerCallback class that will be called when a timer expires or is stopped
     */
    private CustomTimerCallback mClearStatusCallback = new CustomTimerCallback() {

        @Override
        public void onTick(int currentSecond) {
            /* do nothing here, progress bar is already ticking */
        }


        @Override
        public void onTimeout() {
            // The view is only changed through runOnUiThread here, so this works from whichever
            // thread the timer calls back on.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    setStatus("");          // Clear the status
                }
            });
            mStatusTimer = null;
        }
    };

    /**
     * Set error description
     *
     * @param str   String describing error message
     */
    void setError(String str) {
        // clear the busy indicator
        setBusy(false);

        // set the text to red to indicate an error
        mStatus.setText(str);
        mStatus.setTextAppearance(mContext, R.style.statusStyle_Failure);
    }

    /**
     * Notify the scan adapter when data set changes
     */
    void notifyDataSetChanged() {
        // always update the list of devices
        if (mActivity == null)
            return;

        // The adapter keeps this list reference and does not copy it. Later updates must change
        // this same list object to appear in the view.
        final List<BleDeviceInfo> deviceInfoList = mActivity.getDeviceInfoList();

        if (mDeviceAdapter == null) {
            // first time through, construct a new DeviceListAdapter
            mDeviceAdapter = new DeviceListAdapter(mActivity, deviceInfoList);
        }

        // The adapter is re-attached on every call, so the list view is bound even the first time
        // through.
        mDeviceListView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Set busy mode and update UI
     *
     * @param value  set to true to indicate busy state
     */
    void setBusy(boolean value) {
        // Returns early until onCreateView has run, so calls made before the view exists have no
        // effect.
        if (mProgressBar == null)
            return;
        if (value) {
            mActivity.setBluetoothButtonToStop();
            updateUIForScan();
        } else {
            // stop any active timer
            stopTimers();
            mActivity.setBluetoothButtonToScan();
            updateUIForStop();
        }
    }

    /**
     * Update the GUI for busy or ready
     *
     * @param busy  State flag; true = busy
     */
    void updateGui(boolean busy) {

        // For busy=true this does not stop an earlier scan timer; the field is simply replaced
        // below.
        setBusy(busy);

        if (busy) {
            // create a new timer for the progress bar
            mScanTimer = new CustomTimer(mProgressBar, SCAN_TIMEOUT, mPgScanCallback);
            // set the color of the text to yellow
            mStatus.setTextAppearance(mContext, R.style.statusStyle_Busy);
            mStatus.setText(mActivity.getString(R.string.scanning_dot_dot_dot));

            mActivity.updateGuiState();
        } else {
            if (mStatus != null) {
                // set the color of the text to green
                mStatus.setTextAppearance(mContext, R.style.statusStyle_Success);
            }

            if (mDeviceAdapter != null) {
                mDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Define a nested class that extends BaseAdapter
     * This class implements the custom ArrayAdapter to display the list of devices
     */
    class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<BleDeviceInfo> mDevices;

        /**
         * Constructor
         *
         * @param c context
         * @param deviceInfoList  list of devices to be controlled
         */
        public DeviceListAdapter(Context c, List<BleDeviceInfo> deviceInfoList) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(c);
            mDevices = deviceInfoList;
        }

        /**
         * How many items are in the data set represented by mDevices
         *
         * @return the count
         */
        public int getCount() {
            return mDevices.size();
        }

        /**
         * Get the associated data for the specified position from the list of devices
         *
         * @param position  position index
         */
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        /**
         * Get the position id for the associated data for the specified position from the list of devices
         *
         * @param position  position index
         */
        public long getItemId(int position) {
            // The id is the position, so ids are not stable when the device list changes order.
            return position;
        }

        /**
         * Populate new items in the list of devices
         *
         * @param position  position index
         * @param convertView  view object
         * @param parent  parent view object
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // The ListView recycles rows, so a non-null convertView is rebound with this
            // position's data rather than inflated again.
            ViewGroup viewHolder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView != null) {
                viewHolder = (ViewGroup) convertView;
            } else {
                // Inflated without a parent, so layout params on the row's root in the XML are not
                // applied.
                viewHolder = (ViewGroup) mInflater.inflate(R.layout.device_list_item, null);
            }

            // Bind the data to the row.
            BleDeviceInfo ble = mDevices.get(position);
            BluetoothDevice device = ble.getBluetoothDevice();
            int rssi = ble.getRssi();

            // Reading the device name requires BLUETOOTH_CONNECT. Without it the row is returned
            // without being bound.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Device name can't be read without the connect permission
                return viewHolder;
            }
            // Three lines per row: name, address and the signal, for example "Rssi: -67 dBm".
            String text = device.getName() + "\n" + device.getAddress() + "\nRssi: " + rssi + " dBm";
            TextView textView = viewHolder.findViewById(R.id.descr);
            textView.setText(text);

            return viewHolder;
        }
    }

    /**
     * Stop the running timers
     */
    public void onScanTimeout() {
        // Clears both timers, including a pending connect timeout, before hiding the bar.
        stopTimers();
        // clear the busy indicator
        mProgressBar.setVisibility(View.GONE);
        // set the color of the text to green
        mStatus.setTextAppearance(mContext, R.style.statusStyle_Success);
        if (mDeviceAdapter != null)
            mDeviceAdapter.notifyDataSetChanged();
    }

    // Stop the running timers (used in scan statge to indicate timeout status)
    public void stopTimers() {
        // stop the active timers
        if (mScanTimer != null) {
            mScanTimer.stop();
            // Set to null after stopping, so repeated calls and the null checks elsewhere stay
            // no-ops.
            mScanTimer = null;
        }
        if (mConnectTimer != null) {
            mConnectTimer.stop();
            mConnectTimer = null;
        }
    }
}
