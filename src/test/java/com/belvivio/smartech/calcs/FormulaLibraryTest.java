/*
 * Checks FormulaLibrary's rounding, locale-independent formatting, clamping, SeekBar-to-value
 * mapping and its altitude-to-pressure table. Robolectric supplies the SeekBar that the slider
 * helper reads. The one test that changes the default locale puts it back in a finally block.
 */
package com.belvivio.smartech.calcs;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Robolectric for the slider's SeekBar; the altitudes are checked against the standard atmosphere. */
@RunWith(RobolectricTestRunner.class)
public class FormulaLibraryTest {

    @Test
    public void roundsFormatsAndBinds() {
        assertEquals(3.14f, FormulaLibrary.Round(3.14159f, 2), 0f);
        assertEquals(72.5f, FormulaLibrary.Round(72.46f, 1), 0f);
        assertEquals("1234.50", FormulaLibrary.format(1234.5f, 2)); // exact digits, no grouping
        assertEquals("-3.1", FormulaLibrary.format(-3.14159f, 1));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            // The expected text keeps a point under the German locale, so format must not follow
            // the default locale.
            assertEquals("3.10", FormulaLibrary.format(3.1f, 2));
        } finally {
            // Restoring in finally keeps a failed assertion from leaking the German locale into
            // later tests in the same JVM.
            Locale.setDefault(locale);
        }
        // bindFloat clamps to [57, 73]: 55 rises to the minimum, 80 falls to the maximum and 60
        // passes through.
        assertEquals(57f, FormulaLibrary.bindFloat(55f, 57f, 73f), 0f);
        assertEquals(73f, FormulaLibrary.bindFloat(80f, 57f, 73f), 0f);
        assertEquals(60f, FormulaLibrary.bindFloat(60f, 57f, 73f), 0f);
    }

    @Test
    public void sliderMapsProgressOntoRange() {
        // The expected values fit a progress maximum of 10,000,000. So 5,000,000 is half of
        // 0..100, giving 50, and 2,500,000 is a quarter of 10..20, giving 12.5.
        assertEquals(50f, slider(5000000, 0f, 100f, 0f), 1e-4f);
        assertEquals(12.5f, slider(2500000, 10f, 20f, 0f), 1e-4f);
        // the ends snap within half a percent
        assertEquals(100f, slider(9950000, 0f, 100f, 0f), 0f);
        assertEquals(10f, slider(50000, 10f, 20f, 0f), 0f);
        // a step rounds up, never past the maximum
        assertEquals(50.5f, slider(5030000, 0f, 100f, 0.5f), 1e-4f);
        // 5,030,000 gives 50.3 on 0..100, which the 0.5 step rounds up to 50.5. Here 95% of 0..10
        // is 9.5, which step 3 would round up to 12, but it is held at 10.
        assertEquals(10f, slider(9500000, 0f, 10f, 3f), 0f);
    }

    @Test
    public void baroPressureFollowsStandardAtmosphere() {
        // Results are psia; at or below sea level the result is the sea-level 14.7, so a negative
        // elevation does not raise it.
        assertEquals(14.7f, FormulaLibrary.calculateBaroPressure(-500f), 0f);
        assertEquals(14.7f, FormulaLibrary.calculateBaroPressure(0f), 0f);
        assertEquals(13.9195f, FormulaLibrary.calculateBaroPressure(1500f), 1e-4f);
        assertEquals(13.171f, FormulaLibrary.calculateBaroPressure(3000f), 0.005f);
        assertEquals(12.458f, FormulaLibrary.calculateBaroPressure(4500f), 0.005f);
        assertEquals(12.228f, FormulaLibrary.calculateBaroPressure(5000f), 0.005f);
        assertEquals(10.106f, FormulaLibrary.calculateBaroPressure(10000f), 0.005f);
        assertEquals(4.364f, FormulaLibrary.calculateBaroPressure(30000f), 0.005f);
        // above the table's top (32,000 ft) the last entry holds
        assertEquals(3.978f, FormulaLibrary.calculateBaroPressure(40000f), 0f);
    }

    /**
     * Builds a real SeekBar with the library's own maximum, so the progress fraction is what
     * getValueFromSlider sees.
     */
    private static float slider(int progress, float min, float max, float step) {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(FormulaLibrary.getSeekmax());
        bar.setProgress(progress);
        return FormulaLibrary.getValueFromSlider(bar, min, max, step);
    }
}
