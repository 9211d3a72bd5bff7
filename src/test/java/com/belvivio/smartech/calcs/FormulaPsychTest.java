package com.belvivio.smartech.calcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Expected values are from the psychrometric relations (Hyland-Wexler saturation pressure, the
 * wet-bulb relation) worked out independently at 14.7 psia, the pressure the app passes.
 */
public class FormulaPsychTest {

    private final FormulaPsych psych = new FormulaPsych();

    @Test
    public void saturationPressureOverWaterAndIce() {
        assertEquals(14.7095f, psych.pSaturationPressure(212f + 459.67f), 0.003f); // 101.418 kPa at 100 C
        assertEquals(0.36328f, psych.pSaturationPressure(70f + 459.67f), 0.0002f);
        assertEquals(0.08865f, psych.pSaturationPressure(32f + 459.67f), 0.0001f);
        assertEquals(0.018502f, psych.pSaturationPressure(0f + 459.67f), 0.00003f); // over ice
        // dew point is the temperature whose saturation pressure is the vapour pressure
        assertEquals(60f, psych.pDewPoint(psych.pSaturationPressure(60f + 459.67f)), 0.1f);
    }

    /** FormulaWrapper.getBounds: dry bulb and wet bulb give the relative humidity. */
    @Test
    public void dryAndWetBulbGiveHumidity() {
        combine(0, 80f, 3, 67f, false);
        assertEquals(0.5110f, psych.m_RelativeHumidity, 0.003f);
        assertEquals(0.011165f, psych.m_HumidityRatio, 0.00005f);
        assertEquals(78.16f, psych.m_HumidityRatioGrains, 0.4f);
        assertEquals(60.3f, psych.m_DewPoint, 0.3f);

        // a wet bulb above the dry bulb is taken as the dry bulb: saturated air
        combine(0, 70f, 3, 76f, false);
        assertEquals(70f, psych.m_WetBulb, 0f);
        assertEquals(1f, psych.m_RelativeHumidity, 0.001f);
    }

    /** FormulaSmarTech.getWB: dry bulb and relative humidity (percent) give the wet bulb. */
    @Test
    public void dryBulbAndHumidityGiveWetBulb() {
        combine(0, 80f, 2, 50f, true);
        // the 0.1 search stops at the first step at or above the true 66.66
        assertEquals(66.71f, psych.m_WetBulb, 0.06f);
        assertEquals(0.5f, psych.m_RelativeHumidity, 0f);

        combine(0, 75f, 2, 50f, true);
        assertEquals(62.60f, psych.m_WetBulb, 0.06f);

        combine(0, 70f, 2, 100f, true);
        assertEquals(70f, psych.m_WetBulb, 0.11f);
    }

    @Test
    public void unhandledPairChangesNothing() {
        psych.Param1Type = 3;
        psych.Param2Type = 0;
        assertFalse(psych.Combinations());
        assertEquals(0f, psych.m_WetBulb, 0f);
    }

    private void combine(int type1, float value1, int type2, float value2, boolean highAccuracy) {
        psych.Param1Type = type1;
        psych.Param1Value = value1;
        psych.Param2Type = type2;
        psych.Param2Value = value2;
        psych.m_BaroPressure = 14.7f;
        psych.m_HighAccuracy = highAccuracy;
        assertTrue(psych.Combinations());
    }
}
