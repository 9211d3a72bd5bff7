/*
 * Checks MPreferences against the MUnitSystem it is built with, which both objects share.
 * Elevation text gives a barometric pressure, and the ambient temperature and superheat tolerance
 * are read and written in whatever unit system that shared object holds at the time. Each test
 * pins the default locale to US so decimal points are fixed, then restores the previous one.
 */
package com.belvivio.smartech.project;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class MPreferencesTest {

    private final Locale locale = Locale.getDefault();
    private final MUnitSystem units = new MUnitSystem();
    private final MPreferences preferences = new MPreferences(units);

    @Before
    public void usLocale() {
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Standard atmosphere: 14.70 psia at sea level, 12.23 at 5000 ft (1524 m). */
    @Test
    public void elevationGivesAtmosphericPressure() {
        preferences.setElevationWithString("0");
        assertEquals("14.70", preferences.getm_BaroPressureString());
        preferences.setElevationWithString("5000");
        assertEquals("12.23", preferences.getm_BaroPressureString());

        // Switching the shared units to metric makes elevation text metres. 1524 m is 5000 ft, so
        // the pressure matches the line above.
        units.setUnitsTypeWithInt(1);
        preferences.setElevationWithString("1524");
        assertEquals("1524", preferences.getM_ElevationString());
        assertEquals("12.23", preferences.getm_BaroPressureString());
    }

    @Test
    public void ambientTemperatureIsShownInTheChosenUnit() {
        preferences.setAmbientTemp(68f);
        units.setUnitsTypeWithInt(1);
        // 68 is stored as °F and shows as 20 once metric is chosen later.
        assertEquals(20f, preferences.getAmbientTemp(), 0f);
    }

    @Test
    public void allowedDifferenceKeepsItsValueUnlessChanged() {
        preferences.setm_SuperheatTolarance(7.4f);
        // 7.4 shows as 7, and writing that same text back keeps 7.4; only a different value
        // replaces it.
        assertEquals("7", preferences.getm_SuperheatTolaranceString());
        preferences.setm_SuperheatTolaranceWithString("7");
        assertEquals(7.4f, preferences.getm_SuperheatTolarance(), 0f);
        preferences.setm_SuperheatTolaranceWithString("8");
        assertEquals(8f, preferences.getm_SuperheatTolarance(), 0f);

        units.setUnitsTypeWithInt(1); // a difference of 5 °C is 9 °F
        preferences.setm_SuperheatTolaranceWithString("5");
        // The stored value stays a °F difference, 5 × 9/5 = 9, and is shown again as 5.
        assertEquals(9f, preferences.getm_SuperheatTolarance(), 1e-4f);
        assertEquals("5", preferences.getm_SuperheatTolaranceString());
    }
}
