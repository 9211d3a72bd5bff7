/*
 * Inflates the meter readings layout and hands its five label/output TextView pairs to the host
 * BluetoothActivity by writing them into the activity's fields, so the activity can update the
 * readings directly; the fragment keeps no other state.
 */
package com.belvivio.smartech.bluetooth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvivio.smartech.R;

/**
 * Fragment which shows the meter readings
 */
public class MeterReadingsFragment extends Fragment {
    private BluetoothActivity mActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meter_readings_fragment, container, false);
        // The host must be a BluetoothActivity, otherwise this cast throws ClassCastException
        // before any field is set.
        mActivity = (BluetoothActivity)getActivity();

        // Init all the UI elements for ease of use
        mActivity.tvT1Label = view.findViewById(R.id.tvT1Label);
        // Each call to onCreateView overwrites the activity's references, so they always point at
        // the views of the latest inflated layout.
        mActivity.tvT1Output = view.findViewById(R.id.tvT1Output);
        mActivity.tvT2Label = view.findViewById(R.id.tvT2Label);
        mActivity.tvT2Output = view.findViewById(R.id.tvT2Output);
        mActivity.tvP1Label = view.findViewById(R.id.tvP1Label);
        mActivity.tvP1Output = view.findViewById(R.id.tvP1Output);
        mActivity.tvP2Label = view.findViewById(R.id.tvP2Label);
        mActivity.tvP2Output = view.findViewById(R.id.tvP2Output);
        mActivity.tvTALabel = view.findViewById(R.id.tvTALabel);
        mActivity.tvTAOutput = view.findViewById(R.id.tvTAOutput);

        return view;
    }
}
