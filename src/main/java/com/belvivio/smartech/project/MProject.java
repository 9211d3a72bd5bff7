/*
 * Holds one set of refrigerant-charge readings: superheat inputs and results, subcool inputs and
 * results, and a supply and return air temperature difference. Each value is a public float with a
 * plain getter and setter. Most values also have a WithString setter, which parses text through
 * unitSystem.numberFromString with a unit-type tag, and a String getter, which passes the value
 * through unitSystem.convertToMetric and FormulaLibrary.format, mostly to one decimal. Indoor dry
 * bulb, wet bulb and humidity inputs are bound to per-mode Min/Max fields both when parsed and
 * when formatted. The preferences object decides whether the float target setters store anything.
 */
package com.belvivio.smartech.project;

import android.util.Log;

import com.belvivio.smartech.calcs.FormulaLibrary;
import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.database.DBHelper;

import java.util.List;

/**
 * Every value is also a public field, so callers that write a field directly skip both the Min/Max
 * binding done by the WithString setters and the preference check done by the target setters.
 */
public class MProject {

    /**
     * Stored and returned exactly as given; no unit conversion or range check is applied.
     */
    public float m_superTemp;
    /**
     * Any int is accepted; this class does not check its range or act on it.
     */
    private int CalcMode;
    public static String INVALID = "N/A";
    /**
     * Read only by the two float target setters; if it is null, those setters throw
     * NullPointerException.
     */
    public MPreferences preferences = null;
    /**
     * Used by nearly every WithString setter and String getter; if it is null, those calls throw
     * NullPointerException.
     */
    public MUnitSystem unitSystem = null;
    /*******************************  Superheat *******************************************************/
    List<DBHelper.Superheat> SuperheatArray;
    /**
     * The setters store the list reference they receive, so the caller and this object share one
     * list; this class never reads the lists itself.
     */
    List<DBHelper.Subcool> SubcoolArray;
    List<DBHelper.TemperaturePress> TemperaturePressArray;
    /* These are the default limits for the text fields */
    public float IndoorDryBulbSuperheatMin = 60.0f;
    public float IndoorDryBulbSuperheatMax = 95.0f;
    public float OutdoorDryBulbSuperheatMin = 55.0f;
    public float OutdoorDryBulbSuperheatMax = 115.0f;
    public float IndoorWetBulbSuperheatMin = 50.0f;
    public float IndoorWetBulbSuperheatMax = 76.0f;
    public float IndoorRelHumSuperheatMin = 0.0f;
    public float IndoorRelHumSuperheatMax = 100.0f;
    /**
     * The float setter stores a value only when preferences.getM_GetTarget() returns 1; the string
     * setter always stores.
     */
    public float m_TargetSuperheat;
    public float m_ActualSuperheat;
    public float m_DifferenceSuperheat;
    public float m_TempAtInputPressureSuper;
    public float m_IndoorDryBulbSuperheat;
    public float m_OutdoorDryBulbSuperheat;
    public float m_IndoorWetBulbSuperheat;
    public float m_IndoorRelHumSuperheat;
    public float m_ManufTargetSuperheat;
    public float m_MeasuredSuctionLineTemp;
    public float m_MeasuredSuctionLinePressure;
    /*******************************  Subcool **********************************************************/
    /* These are the default limits for the text fields */
    public float IndoorDryBulbSubcoolMin = 60.0f;
    public float IndoorDryBulbSubcoolMax = 95.0f;
    public float OutdoorDryBulbSubcoolMin = 75.0f;
    public float OutdoorDryBulbSubcoolMax = 115.0f;
    public float IndoorWetBulbSubcoolMin = 57.0f;
    public float IndoorWetBulbSubcoolMax = 73.0f;
    public float IndoorRelHumSubcoolMin = 0.0f;
    public float IndoorRelHumSubcoolMax = 100.0f;
    public float m_TargetSubcool;
    public float m_ActualSubcool;
    public float m_DifferenceSubcool;
    public float m_TempAtInputPressureSub;
    public float m_IndoorDryBulbSubcool;
    public float m_OutdoorDryBulbSubcool;
    public float m_IndoorWetBulbSubcool;
    public float m_IndoorRelHumSubcool;
    public float m_ManufTargetSubcool;
    public float m_MeasuredLiquidLeavingTemp;
    public float m_MeasuredLiquidLeavingPressure;
    /*************************   Delta T Values   ********************************************/
    public float returnAirDryBulb;
    public float supplyAirDryBulb;
    public float deltaT;

    /**
     * Both references are kept without a null check; the string methods and the target setters
     * need them to be non-null.
     */
    public MProject(MPreferences p, MUnitSystem u) {
        preferences = p;
        unitSystem = u;
    }

    public float getm_superTemp() {
        return m_superTemp;
    }

    public void setm_superTemp(float value) {
        m_superTemp = value;
    }

    public List<DBHelper.Superheat> getSuperheatArray() {
        return SuperheatArray;
    }

    public void setSuperheatArray(List<DBHelper.Superheat> superheatArray) {
        SuperheatArray = superheatArray;
    }

    public List<DBHelper.Subcool> getSubcoolArray() {
        return SubcoolArray;
    }

    public void setSubcoolArray(List<DBHelper.Subcool> subcoolArray) {
        SubcoolArray = subcoolArray;
    }

    public List<DBHelper.TemperaturePress> getTemperaturePressArray() {
        return TemperaturePressArray;
    }

    public void setTemperaturePressArray(List<DBHelper.TemperaturePress> temperaturePressArray) {
        TemperaturePressArray = temperaturePressArray;
    }

    public int getCalcMode() {
        return CalcMode;
    }

    public void setCalcMode(int calcMode) {
        this.CalcMode = calcMode;
    }

    public float getOutdoorDryBulbSuperheatMin() {
        return OutdoorDryBulbSuperheatMin;
    }

    /**
     * Each limit's String getter converts with the Temp type and formats to one decimal, the same
     * path as the readings the limit bounds, so labels and values are in the same displayed unit.
     */
    public String getOutdoorDryBulbSuperheatMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(OutdoorDryBulbSuperheatMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getOutdoorDryBulbSuperheatMax() {
        return OutdoorDryBulbSuperheatMax;
    }

    public String getOutdoorDryBulbSuperheatMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(OutdoorDryBulbSuperheatMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorDryBulbSuperheatMin() {
        return IndoorDryBulbSuperheatMin;
    }

    public String getIndoorDryBulbSuperheatMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorDryBulbSuperheatMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorDryBulbSuperheatMax() {
        return IndoorDryBulbSuperheatMax;
    }

    public String getIndoorDryBulbSuperheatMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorDryBulbSuperheatMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorRelHumSuperheatMin() {
        return IndoorRelHumSuperheatMin;
    }

    /**
     * Humidity limits go through convertToMetric with the Nothing type, whereas
     * getm_IndoorRelHumSuperheatString formats the reading with no convertToMetric call.
     */
    public String getIndoorRelHumSuperheatMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorRelHumSuperheatMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing), 1);
    }

    public float getIndoorRelHumSuperheatMax() {
        return IndoorRelHumSuperheatMax;
    }

    public String getIndoorRelHumSuperheatMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorRelHumSuperheatMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing), 1);
    }

    /**
     * Only the humidity limits have setters here. A new limit changes the result of the next
     * WithString parse and the next String getter; values already stored are not rebound.
     */
    public void setIndoorRelHumSuperheatMin(float val) {
        IndoorRelHumSuperheatMin = val;
    }

    public void setIndoorRelHumSuperheatMax(float val) {
        IndoorRelHumSuperheatMax = val;
    }

    public float getIndoorWetBulbSuperheatMin() {
        return IndoorWetBulbSuperheatMin;
    }

    public String getIndoorWetBulbSuperheatMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorWetBulbSuperheatMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorWetBulbSuperheatMax() {
        return IndoorWetBulbSuperheatMax;
    }

    public String getIndoorWetBulbSuperheatMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorWetBulbSuperheatMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_TargetSuperheat() {
        return m_TargetSuperheat;
    }

    /**
     * When getM_GetTarget() is not 1 the call does nothing, so the previous target, 0 on a new
     * object, stays in place and no error is reported.
     */
    public void setm_TargetSuperheat(float m_TargetSuperheat) {
        if (preferences.getM_GetTarget() == 1) {
            this.m_TargetSuperheat = m_TargetSuperheat;
        }
    }

    /**
     * Parsed with the TempDiff type because superheat is a difference between two temperatures,
     * not an absolute reading. This setter ignores the preference check applied by the float
     * setter.
     */
    public void setm_TargetSuperheatWithString(String string) {
        m_TargetSuperheat = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * The stored value is left as is; only the displayed copy is bound to 0 to 50 before
     * conversion. For example, a stored 62 is shown as the converted form of 50, while
     * getm_TargetSuperheat still returns 62.
     */
    public String getm_TargetSuperheatString() {
        float val = FormulaLibrary.bindFloat(m_TargetSuperheat, 0.0f, 50.0f);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_ActualSuperheat() {
        return m_ActualSuperheat;
    }

    public void setm_ActualSuperheat(float actualSuperheat) {
        m_ActualSuperheat = actualSuperheat;
    }

    public void setm_ActualSuperheatWithString(String string) {
        m_ActualSuperheat = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * No binding is applied here, unlike the target getter, so any stored value, including
     * negative ones, is converted and shown.
     */
    public String getm_ActualSuperheatString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_ActualSuperheat, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_DifferenceSuperheat() {
        return m_DifferenceSuperheat;
    }

    public void setm_DifferenceSuperheat(float m_DifferenceSuperheat) {
        this.m_DifferenceSuperheat = m_DifferenceSuperheat;
    }

    public void setm_DifferenceSuperheatWithString(String string) {
        m_DifferenceSuperheat = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    public String getm_DifferenceSuperheatString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_DifferenceSuperheat, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_TempAtInputPressureSuper() {
        return m_TempAtInputPressureSuper;
    }

    public void setm_TempAtInputPressureSuper(float m_TempAtInputPressureSuper) {
        this.m_TempAtInputPressureSuper = m_TempAtInputPressureSuper;
    }

    /**
     * Uses the Temp type rather than TempDiff because this is an absolute temperature, so a
     * conversion applies any offset between scales and not just scaling.
     */
    public void setm_TempAtInputPressureSuperWithString(String string) {
        m_TempAtInputPressureSuper = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    public String getm_TempAtInputPressureSuperString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_TempAtInputPressureSuper, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorDryBulbSuperheat() {
        return m_IndoorDryBulbSuperheat;
    }

    public void setm_IndoorDryBulbSuperheat(float indoorDryBulbSuperheat) {
        m_IndoorDryBulbSuperheat = indoorDryBulbSuperheat;
    }

    /**
     * The parsed value is bound to the indoor dry bulb limits before it is stored. For example,
     * with the default maximum of 95, text that parses to 100 in stored units is saved as 95.
     */
    public void setm_IndoorDryBulbSuperheatWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
        m_IndoorDryBulbSuperheat = FormulaLibrary.bindFloat(v, IndoorDryBulbSuperheatMin, IndoorDryBulbSuperheatMax);
    }

    /**
     * Binds again when reading, because the float setter and direct field writes store unbound
     * values, so the display stays inside the current limits even when the stored field does not.
     */
    public String getm_IndoorDryBulbSuperheatString() {
        float val = FormulaLibrary.bindFloat(m_IndoorDryBulbSuperheat, IndoorDryBulbSuperheatMin, IndoorDryBulbSuperheatMax);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    /**
     * Returns the outdoor reading bound to the superheat outdoor limits without changing the
     * field; this is the only place those limits are applied.
     */
    public float getm_ProtectedOutdoorDryBulbSuperheat() {
        return FormulaLibrary.bindFloat(m_OutdoorDryBulbSuperheat, OutdoorDryBulbSuperheatMin, OutdoorDryBulbSuperheatMax);
    }

    public float getm_OutdoorDryBulbSuperheat() {
        return m_OutdoorDryBulbSuperheat;
    }

    public void setm_OutdoorDryBulbSuperheat(float m_OutdoorDryBulbSuperheat) {
        this.m_OutdoorDryBulbSuperheat = m_OutdoorDryBulbSuperheat;
    }

    /**
     * Unlike the indoor WithString setters, no limit is applied, so any parsed value is stored.
     */
    public void setm_OutdoorDryBulbSuperheatWithString(String string) {
        m_OutdoorDryBulbSuperheat = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    /**
     * Not bound, so this text can show a value outside the range that
     * getm_ProtectedOutdoorDryBulbSuperheat would return for the same field.
     */
    public String getm_OutdoorDryBulbSuperheatString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_OutdoorDryBulbSuperheat, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorWetBulbSuperheat() {
        return m_IndoorWetBulbSuperheat;
    }

    public void setm_IndoorWetBulbSuperheat(float indoorWetBulbSuperheat) {
        m_IndoorWetBulbSuperheat = indoorWetBulbSuperheat;
    }

    public void setm_IndoorWetBulbSuperheatWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
        m_IndoorWetBulbSuperheat = FormulaLibrary.bindFloat(v, IndoorWetBulbSuperheatMin, IndoorWetBulbSuperheatMax);
    }

    public String getm_IndoorWetBulbSuperheatString() {
        float val = FormulaLibrary.bindFloat(m_IndoorWetBulbSuperheat, IndoorWetBulbSuperheatMin, IndoorWetBulbSuperheatMax);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorRelHumSuperheat() {
        return m_IndoorRelHumSuperheat;
    }

    public void setm_IndoorRelHumSuperheat(float indoorRelHumSuperheat) {
        m_IndoorRelHumSuperheat = indoorRelHumSuperheat;
    }

    /**
     * Parsed with the Nothing type, so the number is treated as a plain percentage, then bound to
     * the humidity limits, which by default run from 0 to 100.
     */
    public void setm_IndoorRelHumSuperheatWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing);
        m_IndoorRelHumSuperheat = FormulaLibrary.bindFloat(v, IndoorRelHumSuperheatMin, IndoorRelHumSuperheatMax);
    }

    /**
     * The bound value is formatted directly with no convertToMetric call; for example, a stored
     * 104.0 is shown as the formatted form of 100.
     */
    public String getm_IndoorRelHumSuperheatString() {
        float val = FormulaLibrary.bindFloat(m_IndoorRelHumSuperheat, IndoorRelHumSuperheatMin, IndoorRelHumSuperheatMax);
        return FormulaLibrary.format(val, 1);
    }

    public float getm_ManufTargetSuperheat() {
        return m_ManufTargetSuperheat;
    }

    public void setm_ManufTargetSuperheat(float manufTargetSuperheat) {
        m_ManufTargetSuperheat = manufTargetSuperheat;
    }

    /**
     * Always stored, with no preference check and no range applied on input.
     */
    public void setm_ManufTargetSuperheatWithString(String string) {
        m_ManufTargetSuperheat = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * As with the target value, the 0 to 50 binding applies only to the displayed copy.
     */
    public String getm_ManufTargetSuperheatString() {
        float val = FormulaLibrary.bindFloat(m_ManufTargetSuperheat, 0.0f, 50.0f);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_MeasuredSuctionLineTemp() {
        return m_MeasuredSuctionLineTemp;
    }

    public void setm_MeasuredSuctionLineTemp(float m_MeasuredSuctionLineTemp) {
        this.m_MeasuredSuctionLineTemp = m_MeasuredSuctionLineTemp;
    }

    public void setm_MeasuredSuctionLineTempWithString(String string) {
        m_MeasuredSuctionLineTemp = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    public String getm_MeasuredSuctionLineTempString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_MeasuredSuctionLineTemp, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_MeasuredSuctionLinePressure() {
        return m_MeasuredSuctionLinePressure;
    }

    public void setm_MeasuredSuctionLinePressure(float m_MeasuredSuctionLinePressure) {
        this.m_MeasuredSuctionLinePressure = m_MeasuredSuctionLinePressure;
    }

    /**
     * Parsed with the SatPressure type, so the unit system decides how the entered pressure maps
     * to the stored unit.
     */
    public void setm_MeasuredSuctionLinePressureWithString(String string) {
        m_MeasuredSuctionLinePressure = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);
    }

    /**
     * The number of decimals comes from unitSystem.significantDigitsForType for SatPressure
     * instead of the fixed 1 used for temperatures, so pressure precision follows the unit system
     * in use.
     */
    public String getm_MeasuredSuctionLinePressureString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_MeasuredSuctionLinePressure, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure), unitSystem.significantDigitsForType(FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
    }

    public float getOutdoorDryBulbSubcoolMin() {
        return OutdoorDryBulbSubcoolMin;
    }

    /**
     * The subcool limit getters follow the same conversion and one-decimal formatting as the
     * superheat ones, but read the subcool defaults.
     */
    public String getOutdoorDryBulbSubcoolMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(OutdoorDryBulbSubcoolMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getOutdoorDryBulbSubcoolMax() {
        return OutdoorDryBulbSubcoolMax;
    }

    public String getOutdoorDryBulbSubcoolMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(OutdoorDryBulbSubcoolMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorDryBulbSubcoolMin() {
        return IndoorDryBulbSubcoolMin;
    }

    public String getIndoorDryBulbSubcoolMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorDryBulbSubcoolMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorDryBulbSubcoolMax() {
        return IndoorDryBulbSubcoolMax;
    }

    public String getIndoorDryBulbSubcoolMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorDryBulbSubcoolMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorRelHumSubcoolMin() {
        return IndoorRelHumSubcoolMin;
    }

    public String getIndoorRelHumSubcoolMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorRelHumSubcoolMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing), 1);
    }

    public float getIndoorRelHumSubcoolMax() {
        return IndoorRelHumSubcoolMax;
    }

    /**
     * A new humidity limit takes effect on the next parse and the next String getter; a stored
     * humidity value is not rebound until one of those runs.
     */
    public void setIndoorRelHumSubcoolMin(float val) {
        IndoorRelHumSubcoolMin = val;
    }

    public void setIndoorRelHumSubcoolMax(float val) {
        IndoorRelHumSubcoolMax = val;
    }

    public String getIndoorRelHumSubcoolMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorRelHumSubcoolMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing), 1);
    }

    public float getIndoorWetBulbSubcoolMin() {
        return IndoorWetBulbSubcoolMin;
    }

    public String getIndoorWetBulbSubcoolMinString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorWetBulbSubcoolMin, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getIndoorWetBulbSubcoolMax() {
        return IndoorWetBulbSubcoolMax;
    }

    public String getIndoorWetBulbSubcoolMaxString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(IndoorWetBulbSubcoolMax, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_TargetSubcool() {
        return m_TargetSubcool;
    }

    public void setm_TargetSubcool(float targetSubcool) {
        // Stores only when getM_GetTarget() returns 1; otherwise the earlier subcool target is
        // kept and no error is reported.
        if (preferences.getM_GetTarget() == 1) {
            m_TargetSubcool = targetSubcool;
        }
    }

    /**
     * Stores regardless of the preference setting and logs the raw text at verbose level before it
     * is parsed.
     */
    public void setm_TargetSubcoolWithString(String s) {
        Log.v("m_TargetSubcool", s);
        // The text is parsed with no unit conversion, so it is taken as already in the stored
        // unit. Empty or non-numeric text gives 0 and null throws NullPointerException.
        m_TargetSubcool = unitSystem.numberFromStringNoConvert(s, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * Returns the raw float text: no binding, no convertToMetric and no one-decimal formatting. A
     * stored 10 gives "10.0" and 12.25 gives "12.25", so this text can differ from the other
     * TempDiff getters in both unit and digits.
     */
    public String getm_TargetSubcoolString() {
        Log.v("m_TargetSubcool", String.valueOf(m_TargetSubcool));
        return String.valueOf(m_TargetSubcool);
    }

    public float getm_ActualSubcool() {
        return m_ActualSubcool;
    }

    public void setm_ActualSubcool(float m_ActualSubcool) {
        this.m_ActualSubcool = m_ActualSubcool;
    }

    /**
     * Parsed with the TempDiff type, like the other subcool differences; no range is applied.
     */
    public void setm_ActualSubcoolWithString(String s) {
        m_ActualSubcool = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    public String getm_ActualSubcoolString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_ActualSubcool, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_DifferenceSubcool() {
        return m_DifferenceSubcool;
    }

    public void setm_DifferenceSubcool(float m_DifferenceSubcool) {
        this.m_DifferenceSubcool = m_DifferenceSubcool;
    }

    /**
     * Stored as parsed; nothing in this class derives it from the target and actual values.
     */
    public void setm_DifferenceSubcoolWithString(String s) {
        m_DifferenceSubcool = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    public String getm_DifferenceSubcoolString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_DifferenceSubcool, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_TempAtInputPressureSub() {
        return m_TempAtInputPressureSub;
    }

    public void setm_TempAtInputPressureSub(float m_TempAtInputPressureSub) {
        this.m_TempAtInputPressureSub = m_TempAtInputPressureSub;
    }

    /**
     * An absolute temperature, so the Temp type is used rather than TempDiff.
     */
    public void setm_TempAtInputPressureSubWithString(String string) {
        m_TempAtInputPressureSub = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    public String getm_TempAtInputPressureSubString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_TempAtInputPressureSub, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorDryBulbSubcool() {
        return m_IndoorDryBulbSubcool;
    }

    public void setm_IndoorDryBulbSubcool(float indoorDryBulbSubcool) {
        m_IndoorDryBulbSubcool = indoorDryBulbSubcool;
    }

    /**
     * Bound to the subcool indoor dry bulb limits; with the default minimum of 60, text that
     * parses to 55 is stored as 60.
     */
    public void setm_IndoorDryBulbSubcoolWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
        m_IndoorDryBulbSubcool = FormulaLibrary.bindFloat(v, IndoorDryBulbSubcoolMin, IndoorDryBulbSubcoolMax);
    }

    /**
     * Bound again on read, so values stored through the float setter still display within the
     * current limits.
     */
    public String getm_IndoorDryBulbSubcoolString() {
        float val = FormulaLibrary.bindFloat(m_IndoorDryBulbSubcool, IndoorDryBulbSubcoolMin, IndoorDryBulbSubcoolMax);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    /**
     * Returns the outdoor reading bound to the subcool outdoor limits, by default 75 to 115,
     * without changing the field; a stored 70 is returned as 75.
     */
    public float getm_ProtectedOutdoorDryBulbSubcool() {
        return FormulaLibrary.bindFloat(m_OutdoorDryBulbSubcool, OutdoorDryBulbSubcoolMin, OutdoorDryBulbSubcoolMax);
    }

    public float getm_OutdoorDryBulbSubcool() {
        return m_OutdoorDryBulbSubcool;
    }

    public void setm_OutdoorDryBulbSubcool(float m_OutdoorDryBulbSubcool) {
        this.m_OutdoorDryBulbSubcool = m_OutdoorDryBulbSubcool;
    }

    /**
     * No limit is applied on input, unlike the indoor subcool setters.
     */
    public void setm_OutdoorDryBulbSubcoolWithString(String string) {
        m_OutdoorDryBulbSubcool = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    /**
     * Not bound, so it can show a value that getm_ProtectedOutdoorDryBulbSubcool would return at a
     * limit.
     */
    public String getm_OutdoorDryBulbSubcoolString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_OutdoorDryBulbSubcool, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorWetBulbSubcool() {
        return m_IndoorWetBulbSubcool;
    }

    public void setm_IndoorWetBulbSubcool(float indoorWetBulbSubcool) {
        m_IndoorWetBulbSubcool = indoorWetBulbSubcool;
    }

    /**
     * Bound to the narrower subcool wet bulb range, by default 57 to 73; a parsed 76 is stored as
     * 73.
     */
    public void setm_IndoorWetBulbSubcoolWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
        m_IndoorWetBulbSubcool = FormulaLibrary.bindFloat(v, IndoorWetBulbSubcoolMin, IndoorWetBulbSubcoolMax);
    }

    public String getm_IndoorWetBulbSubcoolString() {
        float val = FormulaLibrary.bindFloat(m_IndoorWetBulbSubcool, IndoorWetBulbSubcoolMin, IndoorWetBulbSubcoolMax);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_IndoorRelHumSubcool() {
        return m_IndoorRelHumSubcool;
    }

    public void setm_IndoorRelHumSubcool(float indoorRelHumSubcool) {
        m_IndoorRelHumSubcool = indoorRelHumSubcool;
    }

    /**
     * Parsed as a plain number with the Nothing type and bound to the subcool humidity limits.
     */
    public void setm_IndoorRelHumSubcoolWithString(String string) {
        float v = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_Nothing);
        m_IndoorRelHumSubcool = FormulaLibrary.bindFloat(v, IndoorRelHumSubcoolMin, IndoorRelHumSubcoolMax);
    }

    /**
     * Formatted without convertToMetric, the same as the superheat humidity value.
     */
    public String getm_IndoorRelHumSubcoolString() {
        float val = FormulaLibrary.bindFloat(m_IndoorRelHumSubcool, IndoorRelHumSubcoolMin, IndoorRelHumSubcoolMax);
        return FormulaLibrary.format(val, 1);
    }

    public float getm_ManufTargetSubcool() {
        return m_ManufTargetSubcool;
    }

    public void setm_ManufTargetSubcool(float manufTargetSubcool) {
        m_ManufTargetSubcool = manufTargetSubcool;
    }

    /**
     * Unlike setm_TargetSubcoolWithString, this goes through numberFromString with unit conversion
     * and has no logging.
     */
    public void setm_ManufTargetSubcoolWithString(String s) {
        m_ManufTargetSubcool = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * Only the displayed copy is bound to 0 to 50; the stored value is unchanged.
     */
    public String getm_ManufTargetSubcoolString() {
        float val = FormulaLibrary.bindFloat(m_ManufTargetSubcool, 0.0f, 50.0f);
        return FormulaLibrary.format(unitSystem.convertToMetric(val, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }

    public float getm_MeasuredLiquidLeavingTemp() {
        return m_MeasuredLiquidLeavingTemp;
    }

    public void setm_MeasuredLiquidLeavingTemp(float m_MeasuredLiquidLeavingTemp) {
        this.m_MeasuredLiquidLeavingTemp = m_MeasuredLiquidLeavingTemp;
    }

    /**
     * An absolute temperature, parsed with the Temp type.
     */
    public void setm_MeasuredLiquidLeavingTempWithString(String s) {
        m_MeasuredLiquidLeavingTemp = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    public String getm_MeasuredLiquidLeavingTempString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_MeasuredLiquidLeavingTemp, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getm_MeasuredLiquidLeavingPressure() {
        return m_MeasuredLiquidLeavingPressure;
    }

    public void setm_MeasuredLiquidLeavingPressure(float lmeasuredLiquidLeavingPressure) {
        m_MeasuredLiquidLeavingPressure = lmeasuredLiquidLeavingPressure;
    }

    /**
     * Uses the SatPressure type, the same as the suction line pressure.
     */
    public void setm_MeasuredLiquidLeavingPressureWithString(String string) {
        m_MeasuredLiquidLeavingPressure = unitSystem.numberFromString(string, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure);
    }

    /**
     * Decimals come from significantDigitsForType, matching the suction pressure display.
     */
    public String getm_MeasuredLiquidLeavingPressureString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(m_MeasuredLiquidLeavingPressure, FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure), unitSystem.significantDigitsForType(FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure));
    }

    /**
     * Returns returnAirDryBulb unchanged; the setter names omit the m_ prefix, so callers must
     * pair these names exactly as written.
     */
    public float getm_ReturnAirDryBulb() {
        return returnAirDryBulb;
    }

    public void setReturnAirDryBulb(float returnAirDryBulb) {
        this.returnAirDryBulb = returnAirDryBulb;
    }

    /**
     * No limit is applied to air temperatures in this class.
     */
    public void setReturnAirDryBulbWithString(String s) {
        this.returnAirDryBulb = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    public String getReturnAirDryBulbString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(returnAirDryBulb, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getSupplyAirDryBulb() {
        return supplyAirDryBulb;
    }

    public void setSupplyAirDryBulb(float supplyAirDryBulb) {
        this.supplyAirDryBulb = supplyAirDryBulb;
    }

    public void setSupplyAirDryBulbWithString(String s) {
        supplyAirDryBulb = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
    }

    /**
     * Converted as an absolute temperature and formatted to one decimal.
     */
    public String getSupplyAirDryBulbString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(supplyAirDryBulb, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp), 1);
    }

    public float getDeltaT() {
        return deltaT;
    }

    /**
     * Overwrites any earlier value; nothing recomputes it when the air temperatures change.
     */
    public void setDeltaT(float deltaT) {
        this.deltaT = deltaT;
    }

    /**
     * Parsed with the TempDiff type because it is a temperature difference, so unit conversion
     * applies scaling without an offset.
     */
    public void setDeltaTWithString(String s) {
        this.deltaT = unitSystem.numberFromString(s, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    /**
     * Converted with the same TempDiff type used on input, so the stored value is shown in the
     * same unit it was entered in.
     */
    public String getDeltaTString() {
        return FormulaLibrary.format(unitSystem.convertToMetric(deltaT, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff), 1);
    }
}
