/*
 * Exercises MUnitSystem's two-way conversions between shown text and stored values for pressure,
 * temperature, temperature difference and length under both unit systems. Pressure text is gauge
 * and stored values absolute, so each conversion adds or removes the atmospheric pressure the
 * object holds, 14.7 unless setkAbsolutePressure changes it. The pressure helper calls both
 * pressure-type setters, then checks parsing and formatting of one value. The default locale is
 * pinned to US for every test.
 */
package com.belvivio.smartech.project;

import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_Meter;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_Temp;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

/** Pressures are kept in psia, temperatures in °F, lengths in ft; 1 bar = 14.5038 psi, 1 kg/cm² = 14.2233 psi. */
public class MUnitSystemTest {

    private final Locale locale = Locale.getDefault();
    private final MUnitSystem units = new MUnitSystem();

    @Before
    public void usLocale() {
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The pressure choice as the database stores it (0 PSIG, 1 BAR, 2 kPa, 3 kg/cm²), all gauge. */
    @Test
    public void gaugePressuresConvertToAndFromPsia() {
        // 50 psig + 14.7 = 64.7; 1 bar is 14.5038 + 14.7 = 29.204; 100 kPa is the same 1 bar; 1
        // kg/cm² is 14.2233 + 14.7 = 28.923. psig shows one decimal and the others two.
        pressure(0, "50.0", 64.7f, 0.001f);
        pressure(1, "1.00", 29.204f, 0.001f);
        pressure(2, "100.00", 29.204f, 0.001f);
        pressure(3, "1.00", 28.923f, 0.01f);
        units.setPressureUnitsTypeInt(7); // not a choice: kg/cm² stays
        units.setPressureUnitsTypeWithInt(7);
        assertEquals("1.00", units.stringFromNumber(28.923f, enum_UnitsType_SatPressure));

        // the atmosphere follows the elevation the settings give
        pressure(0, "0.0", 14.7f, 0f);
        // With the atmosphere at 12.23 psia (5000 ft), 50 psig parses to 62.23 psia instead of
        // 64.7.
        units.setkAbsolutePressure(12.23f);
        assertEquals(62.23f, units.numberFromString("50.0", enum_UnitsType_SatPressure), 0.001f);
    }

    /** With °C the pressure choice reads as with °F; metres of water gauge is metric only (1 psi = 0.703 m). */
    @Test
    public void metricPressuresConvertToAndFromPsia() {
        units.setUnitsTypeWithInt(1);
        pressure(0, "50.0", 64.7f, 0.001f);
        pressure(1, "1.00", 29.204f, 0.001f);
        pressure(2, "100.00", 29.204f, 0.001f);
        pressure(3, "1.00", 28.923f, 0.01f);
        units.setPressureUnitsType(MUnitSystem.PressureUnits.INWGG);
        // 10 m of water is 10 / 0.703 = 14.225 psi, plus 14.7 gives 28.925 psia.
        assertEquals(28.925f, units.numberFromString("10.0", enum_UnitsType_SatPressure), 0.001f);
        assertEquals("10.0", units.stringFromNumber(28.925f, enum_UnitsType_SatPressure));
    }

    @Test
    public void metricTemperaturesAndLengths() {
        // Under the default unit system convertToMetric returns the value unchanged.
        assertEquals(75f, units.convertToMetric(75f, enum_UnitsType_Temp), 0f);
        units.setUnitsTypeWithInt(1);
        // 212 F gives 100 C, and parsing 20 C gives 68 F.
        assertEquals(100f, units.convertToMetric(212f, enum_UnitsType_Temp), 1e-4f);
        assertEquals(68f, units.numberFromString("20.0", enum_UnitsType_Temp), 1e-4f);
        // A difference is only scaled by 5/9, with no 32 offset: 18 F gives 10 C, and 10 C parses
        // back to 18.
        assertEquals(10f, units.convertToMetric(18f, enum_UnitsType_TempDiff), 1e-4f);
        assertEquals(18f, units.numberFromString("10.0", enum_UnitsType_TempDiff), 1e-4f);
        // 3281 ft / 3.2808 is about 1000.05 m, shown with one decimal as 1000.0. Parsing 1000 m
        // allows half a foot either way.
        assertEquals("1000.0", units.stringFromNumber(3281f, enum_UnitsType_Meter));
        assertEquals(3280.8f, units.numberFromString("1000", enum_UnitsType_Meter), 0.5f);
    }

    @Test
    public void blankOrBadTextParsesToZero() {
        units.setUnitsTypeWithInt(1);
        // Empty or non-numeric text gives 0 rather than an exception.
        assertEquals(0f, units.numberFromString("", enum_UnitsType_Temp), 0f);
        assertEquals(0f, units.numberFromString("warm", enum_UnitsType_Temp), 0f);
        // The US locale accepts the grouping comma, and NoConvert skips the °C conversion, so
        // 1,234.5 stays 1234.5.
        assertEquals(1234.5f, units.numberFromStringNoConvert("1,234.5", enum_UnitsType_Temp), 0f);
    }

    /**
     * Parses and formats one value, so shown must be exactly the formatted text, decimal places
     * included.
     */
    private void pressure(int choice, String shown, float psia, float delta) {
        units.setPressureUnitsTypeInt(choice);
        units.setPressureUnitsTypeWithInt(choice);
        assertEquals(psia, units.numberFromString(shown, enum_UnitsType_SatPressure), delta);
        assertEquals(shown, units.stringFromNumber(psia, enum_UnitsType_SatPressure));
    }
}
