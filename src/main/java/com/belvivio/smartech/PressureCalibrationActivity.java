/*
 * Live pressure calibration screen. While the screen is resumed, a one-second timer reads the low
 * and high side readings and their targets from the shared MDataSource bluetooth object, converts
 * them with MUnitSystem, and shows actual, target and difference values with matching unit labels.
 * A refrigerant spinner shows the meter object's refri_type and writes changes back to it.
 * onResume builds the views and checks that the unit system and bluetooth object exist; if not, it
 * flags homePressed and finishes. Otherwise it attaches listeners and starts the timer, and
 * onPause cancels the timer so no reads run while the screen is hidden.
 */
package com.belvivio.smartech;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MUnitSystem;
import com.belvivio.smartech.project.Utility;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PressureCalibrationActivity extends TopMenuBarActivity {
    MUnitSystem unitSystem;
    MDataSource dataSource;
    MPreferences preferences;

    Timer meterReadTimer;

    /**
     * Order matters: the spinner position doubles as the refri_type value, so index 0 is R-22, 1
     * is R-410A and 2 is R-134A.
     */
    String[] refrigerant = {"R-22", "R-410A", "R-134A"};

    Spinner refrigerantSpinner;
    ArrayAdapter<String> refrigerantList;

    TextView actualLowSideTextView;
    TextView actualHighSideTextView;
    TextView targetLowSideTextView;
    TextView targetHighSideTextView;
    TextView diffLowTextView;
    TextView diffHighTextView;

    /**
     * Six unit labels sit beside the six value fields, and all of them receive the same unit
     * string.
     */
    TextView pressureUnitTextView1;
    TextView pressureUnitTextView2;
    TextView pressureUnitTextView3;
    TextView pressureUnitTextView4;
    TextView pressureUnitTextView5;
    TextView pressureUnitTextView6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pressure_calibration_detail);
        // These references are taken once here; onResume and every timer tick re-check unitSystem
        // and the bluetooth field for null before using them.
        dataSource = MDataSource.getInstance();
        preferences = dataSource.preferences;
        unitSystem = dataSource.unitSystem;
    }

    @Override
    protected void onResume() {
        super.onResume();

        grabPropertiesFromLayout();
        refrigerantList = new ArrayAdapter<String>(this, R.layout.refrigerant_spinner_item, refrigerant);
        refrigerantSpinner.setAdapter(refrigerantList);
        // Without a unit system or bluetooth object there is nothing to show. homePressed is set
        // on the shared instance, and the activity finishes and returns before listeners or the
        // timer are set up.
        if (unitSystem == null || dataSource == null || dataSource.bluetooth == null) {
            MDataSource.getInstance().homePressed = true;
            finish();
            return;
        } else {
            // Restores the spinner to the meter object's current refrigerant, relying on
            // refri_type being 0 to 2 so it matches an array index.
            refrigerantSpinner.setSelection(dataSource.bluetooth.refri_type);
        }

        populateUnitTextViews();
        addListeners();

        setTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    /**
     * Nulling the field makes a second call, such as onPause after an earlier cancel, do nothing.
     */
    public void cancelTimer() {
        if (meterReadTimer != null) {
            meterReadTimer.cancel();
            meterReadTimer = null;
        }
    }

    public void grabPropertiesFromLayout() {
        refrigerantSpinner = findViewById(R.id.refrigerantSpinner);
        actualLowSideTextView = findViewById(R.id.actualLowSideTextView);
        actualHighSideTextView = findViewById(R.id.actualHighSideTextView);
        targetLowSideTextView = findViewById(R.id.targetLowSideTextView);
        targetHighSideTextView = findViewById(R.id.targetHighSideTextView);
        diffLowTextView = findViewById(R.id.diffLowTextView);
        diffHighTextView = findViewById(R.id.diffHighTextView);

        pressureUnitTextView1 = findViewById(R.id.pressureUnitTextView1);
        pressureUnitTextView2 = findViewById(R.id.pressureUnitTextView2);
        pressureUnitTextView3 = findViewById(R.id.pressureUnitTextView3);
        pressureUnitTextView4 = findViewById(R.id.pressureUnitTextView4);
        pressureUnitTextView5 = findViewById(R.id.pressureUnitTextView5);
        pressureUnitTextView6 = findViewById(R.id.pressureUnitTextView6);
    }

    public void populateUnitTextViews() {
        // psig is the fallback for 0 and for any pressure type other than 1, 2 or 3.
        String unitString = getString(R.string.psig_caps);
        if (unitSystem.getPressureUnitsTypeInt() == 1) { unitString = getString(R.string.bar_caps); }
        else if (unitSystem.getPressureUnitsTypeInt() == 2) { unitString = getString(R.string.kpa); }
        else if (unitSystem.getPressureUnitsTypeInt() == 3) { unitString = getString(R.string.kgcm); }

        pressureUnitTextView1.setText(unitString);
        pressureUnitTextView2.setText(unitString);
        pressureUnitTextView3.setText(unitString);
        pressureUnitTextView4.setText(unitString);
        pressureUnitTextView5.setText(unitString);
        pressureUnitTextView6.setText(unitString);
    }

    public void addListeners() {
        refrigerantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = refrigerantList.getItem(position);
                // The color is applied before the null check, so it changes even with no meter
                // object. requireNonNull throws if the adapter returns a null item.
                refrigerantSpinner.setBackgroundColor(Utility.FindRefColor(Objects.requireNonNull(item)));

                if (dataSource == null || dataSource.bluetooth == null) {
                    return;
                }
                // Any position outside 0 to 2 leaves refri_type unchanged.
                switch (position) {
                    case 0: dataSource.bluetooth.refri_type = 0; break;
                    case 1: dataSource.bluetooth.refri_type = 1; break;
                    case 2: dataSource.bluetooth.refri_type = 2; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    public void setTimer() {
        // Uses a daemon timer thread; the first tick runs after 1000 ms and then every 1000 ms
        // until cancelTimer.
        meterReadTimer = new Timer(true);
        meterReadTimer.schedule(new meterReadTimerTask(), 1000, 1 * 1000);
    }

    public class meterReadTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the timer thread, but views may only be touched on the UI
            // thread, so the read is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grabDefaultValuesFromMeter();
                }
            });

        }
    }

    private void grabDefaultValuesFromMeter() {
        if (unitSystem == null || dataSource == null || dataSource.bluetooth == null) {
            MDataSource.getInstance().homePressed = true;
            finish();
        } else {
            // Unit labels are refreshed on every tick, so a change of pressure unit shows up
            // without reopening the screen.
            populateUnitTextViews();
            // readingP1 and readingP2 give the actual low and high side values, while readingPLA
            // and readingPHA give the targets.
            float actualLowSide = unitSystem.convertToMetric(dataSource.bluetooth.readingP1, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);
            float actualHighSide = unitSystem.convertToMetric(dataSource.bluetooth.readingP2, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);
            float targetLowSide = unitSystem.convertToMetric(dataSource.bluetooth.readingPLA, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);
            float targetHighSide = unitSystem.convertToMetric(dataSource.bluetooth.readingPHA, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);

            actualLowSideTextView.setText(unitSystem.stringFromNumberBLE(actualLowSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
            actualHighSideTextView.setText(unitSystem.stringFromNumberBLE(actualHighSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
            targetLowSideTextView.setText(unitSystem.stringFromNumberBLE(targetLowSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
            targetHighSideTextView.setText(unitSystem.stringFromNumberBLE(targetHighSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
            // Differences are actual minus target on the converted values. For example, actual
            // 120.0 and target 118.5 show 1.5, and a negative result means the reading is below
            // target.
            diffLowTextView.setText(unitSystem.stringFromNumberBLE(actualLowSide - targetLowSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
            diffHighTextView.setText(unitSystem.stringFromNumberBLE(actualHighSide - targetHighSide, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
        }
    }

}
