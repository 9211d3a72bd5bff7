/*
 * Static numeric helpers: float rounding, fixed-decimal US-style formatting, mapping a SeekBar's
 * progress onto a value range with optional step snapping, linear interpolation in a barometric
 * pressure table by altitude, and clamping.
 */
package com.belvivio.smartech.calcs;

import android.widget.SeekBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormulaLibrary {

    private static final int SEEKMAX = 10000000;

    /**
     * Scales by 10^rpl, rounds to a whole number and scales back, e.g. Round(3.14159f, 2) gives
     * 314.159, then 314, then 3.14.
     */
    public static float Round(float rval, int rpl) {
        float p = (float)Math.pow(10,rpl);
        rval = rval * p;
        float tmp = Math.round(rval);
        return tmp/p;
    }

    public static DecimalFormat getFormatter (int mFraction){
        // Minimum and maximum fraction digits are equal, so the output always has exactly that
        // many decimals. For example, with 2 the value 3.1 becomes "3.10", in any device locale.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        formatter.setMinimumFractionDigits(mFraction);
        formatter.setMaximumFractionDigits(mFraction);
        return formatter;
    }

    public static String format(float d, int fraction){
        DecimalFormat formatter = getFormatter(fraction);
        String result = formatter.format(d);
        // Locale.US groups thousands with commas, so stripping them turns 12345.6 at one decimal
        // from "12,345.6" into "12345.6".
        result = result.replaceAll(",", "");
        return result;
    }

    public static int getSeekmax() {
        return SEEKMAX;
    }

    /**
     * Progress is read as a fraction of SEEKMAX; within 50000 of either end it snaps to minValue
     * or maxValue.
     */
    public static float getValueFromSlider(SeekBar slider, float minValue, float maxValue, float step) {
        float result = minValue;
        float value = slider.getProgress();
        if (value >= 9.95E06) {
            return maxValue;
        }
        if (value <= 50000.0) {
            return minValue;
        }
        // For example, min 0, max 100, progress 5030000 gives about 50.3.
        result = (maxValue - minValue) / SEEKMAX * value + minValue;
        if (step > 0) {
            // A non-zero remainder moves the value up to the next step, so 50.3 with step 5
            // becomes 55, capped at maxValue.
            float n = result % step;
            if (n != 0) {
                result = result - n + step;
                if (result > maxValue) {
                    return maxValue;
                }
            }
        }
        return result;
    }

    public static float[] getBaroPressureListPer1000Altitude() {
        float[] baroPressureListPer1000Altitude =
                {14.7f,   14.175f, 13.664f, 13.168f, 12.692f, 12.225f,
                11.778f, 11.341f, 10.914f, 10.501f,
                10.108f, 9.72f ,9.347f,   8.983f, 8.63f,  8.291f, 7.962f, 7.642f,
                7.338f,   7.038f, 6.753f,  6.473f,  6.203f, 5.943f, 5.693f,   5.452f,
                5.216f,   4.99f,   4.774f,  4.563f,  4.362f, 4.165f,   3.978f,};
        return baroPressureListPer1000Altitude;
    }

    static public float calculateBaroPressure(float altitude) {
        float pressure = 0.0f;
        float leftAltitude = 0.0f;
        float leftPressure = 0.0f;
        float rightAltitude = 0.0f;
        float rightPressure = 0.0f;
        float per = 0.0f;
        float[] baroPressureListPer1000Altitude = getBaroPressureListPer1000Altitude();
        int i, found = 0;

        // Entry i is taken as the pressure at altitude i*1000; the loop stops at the first table
        // altitude at or above the input.
        for (i = 0; i < baroPressureListPer1000Altitude.length; i++) {
            rightAltitude = i*1000;
            if (altitude <= rightAltitude) {
                found = 1;
                if (i == 0) {
                    per = 0.0f;
                } else {
                    // Fraction of the way from the previous table altitude, e.g. 1500 stops at i=2
                    // and gives 0.5.
                    per = (altitude - leftAltitude) / (rightAltitude - leftAltitude);
                }
                break;
            }
            leftAltitude = rightAltitude;
        }

        if (found == 1) {
            rightPressure = baroPressureListPer1000Altitude[i];
            // Altitudes of 0 or below stop at the first step and return the first entry unchanged.
            if (i == 0) {
                pressure = rightPressure;
            } else {
                leftPressure = baroPressureListPer1000Altitude[i - 1];
                // For 1500 this is 14.175 + (13.664 - 14.175) * 0.5, about 13.92.
                pressure = leftPressure + (rightPressure-leftPressure) * per;
            }
        } else {
            // Altitudes above the last table step (32,000) return the last entry.
            pressure = baroPressureListPer1000Altitude[baroPressureListPer1000Altitude.length-1];
        }

        return pressure;
    }

    /**
     * Returns min when f is below it, max when above, otherwise f.
     */
    static public float bindFloat(float f, float min, float max) {
        if (f < min) return min;
        if (f > max) return max;
        return f;
    }

}
