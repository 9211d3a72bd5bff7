/*
 * Shows one of four calibration help screens, chosen by the integer "viewId" extra in the
 * launching Intent. On the pressure calibration screen it also wires a button that opens
 * PressureCalibrationActivity. Before opening it, the button checks that the shared MDataSource
 * has a bluetooth object; if not, it shows an alert instead.
 */
package com.belvivio.smartech;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvivio.smartech.database.MDataSource;

public class CalibrationInfoActivity extends TopMenuBarActivity {

    /**
     * Chosen layout key: 1 is zeroing, 2 is pressure calibration, 3 is measurement selection, and
     * any other value shows the temperature calibration layout.
     */
    Integer viewId;
    //ViewControl
        //1 - PressureZeroing
    Button calibrateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewId = getIntent().getExtras().getInt("viewId");

        switch (viewId) {
            case 1:
                setContentView(R.layout.pressure_zeroing_info);
                break;

            case 2:
                setContentView(R.layout.pressure_calibration_info);
                break;

            case 3:
                setContentView(R.layout.select_measurement_info);
                break;

            default:
                setContentView(R.layout.temp_calibration_info);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The calibrate button is looked up and wired only when viewId is 2, the pressure
        // calibration layout; the other screens get no click handling.
        if (viewId == 2) {
            calibrateButton = findViewById(R.id.calibrateButton);

            calibrateButton.setOnClickListener(calibrateOnClickListener);
        }
    }

    View.OnClickListener calibrateOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MDataSource mDataSource = MDataSource.getInstance();
            // A null data source and a null bluetooth field both count as not connected to the
            // meter.
            if (mDataSource != null && mDataSource.bluetooth != null) {
                Intent intent = new Intent(CalibrationInfoActivity.this, PressureCalibrationActivity.class);
                startActivity(intent);
            } else {
                displayAlertDialog("Unable to Calibrate", "You must be connected to the meter to calibrate.");
            }
        }
    };

    /**
     * The OK button's listener is empty, so tapping it only dismisses the dialog.
     */
    public void displayAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
