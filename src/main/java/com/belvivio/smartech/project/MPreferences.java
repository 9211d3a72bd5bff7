/*
 * Holds the app's user settings: measurement targets and tolerances, barometric pressure and
 * elevation, the ambient temperature, and assorted form, contact and mode fields. Several numeric
 * settings have a ...String getter and a ...WithString setter that format or parse through the
 * MUnitSystem passed to the constructor, while the plain float getters and setters bypass it.
 */
package com.belvivio.smartech.project;

import com.belvivio.smartech.calcs.FormulaLibrary;
import com.belvivio.smartech.calcs.FormulaUnits;

public class MPreferences {
    private float m_SuperheatTolarance;
    private float m_BaroPressure;
    private float m_Elevation;
    private float m_SubCoolTarget;
    public float ambientTemp;
    private int m_WB_RH;
    private int m_GetTarget;

    public int refID;
    public String refString;
    public int refIndex;

    public int getM_GetTarget(){
        return m_GetTarget;
    };
    public void setm_SubCoolTarget(String subCoolTarget){
        // Parsed with no unit conversion, unlike the other string setters; non-numeric text throws
        // NumberFormatException.
        m_SubCoolTarget=Float.parseFloat(subCoolTarget);
    }
    public String getm_SubCoolTarget(){
        return String.valueOf(m_SubCoolTarget);
    }

    public void setM_GetTarget(int m_GetTarget) {
        this.m_GetTarget = m_GetTarget;
    }
    public float getm_SuperheatTolarance() {
        return m_SuperheatTolarance;
    }
    public void setm_SuperheatTolarance(float m_SuperheatTolerance) {
        this.m_SuperheatTolarance = m_SuperheatTolerance;
    }
    public void setm_SuperheatTolaranceWithString(String t) {
        // Skipping text equal to the shown string keeps precision: a stored 5.4 shows as "5", and
        // parsing that back would round the value to 5.
        if (t.equals(getm_SuperheatTolaranceString()))
            return;
        m_SuperheatTolarance = unitSystem.numberFromString(t, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
    }

    public String getm_SuperheatTolaranceString()
    {
        float metricValue = unitSystem.convertToMetric(m_SuperheatTolarance, FormulaUnits.enum_UnitsType.enum_UnitsType_TempDiff);
        return FormulaLibrary.format(metricValue, 0);
    }
    public float getm_BaroPressure(){
        return m_BaroPressure;
    }
    public void setm_BaroPressure(float baro){
        m_BaroPressure = baro;
    }
    public void setm_BaroPressureWithString(String baro){
        m_BaroPressure = unitSystem.numberFromString(baro, FormulaUnits.enum_UnitsType.enum_UnitsType_BaroPressure);

    }
    public String getm_BaroPressureString(){
        // The text is derived from m_Elevation, not from m_BaroPressure, and is formatted to two
        // decimals without unit conversion.
        float baro  = GetBaroPressureFromElevation(m_Elevation);
        return FormulaLibrary.format(baro, 2);
    }
    // Standard atmosphere pressure at the given elevation, in psi
    public float GetBaroPressureFromElevation(float elevation){
        // Elevation is taken in feet (× 0.3048 to metres), and the result is scaled by 101325 Pa
        // and 0.00014503773 psi per Pa: 0 ft gives about 14.70 psi and 5000 ft about 12.23 psi.
        // Above roughly 145,000 ft the base goes negative and the result is NaN.
        return (float) Math.pow((1 - elevation * 0.3048*2.25577e-5), 5.2559) * 101325.0F * 0.00014503773F;
    }
    public int getm_WB_RH(){
        return m_WB_RH;
    }
    public void setm_WB_RH(int wb_rh){
        m_WB_RH = wb_rh;
    }
    public void setAmbientTemp(float num){
        // Sets the flag too; writing the public field directly leaves ambientTempSet unchanged.
        ambientTemp = num;
        ambientTempSet = true;
    }

    public float getAmbientTemp(){

        float value = unitSystem.convertToMetric(ambientTemp, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);
        // Rounds to one decimal: 72.46 → 724.6 → 725 → 72.5. The cast applies to the rounded int
        // before the float division.
        return (float) Math.round(value*10)/10;

    }
    public float getElevation(){
        return m_Elevation;
    }
    public void setElevation(float newelevation){
        m_Elevation = newelevation;
    }
    public void setElevationWithString(String elevation){
        m_Elevation = unitSystem.numberFromString(elevation, FormulaUnits.enum_UnitsType.enum_UnitsType_Meter);

    }
    public String getM_ElevationString() {
        float metricValue = unitSystem.convertToMetric(m_Elevation, FormulaUnits.enum_UnitsType.enum_UnitsType_Meter);
        return FormulaLibrary.format(metricValue, 0);
    }

    /**
     * Used by the unit-aware accessors above; when null, they throw NullPointerException.
     */
    public  MUnitSystem unitSystem;
    public int manualInputRadioButton;
    public int meterInputRadioButton;
    public int manualInput;
    public int emailPDF;
    public int emailCSV;
    public String emailProfile;
    public String supplyAirEditText, returnAirEditText, outdoorDryBulbEditText, indoorWetBulbEditText;
    public String firstName;
    public String lastName;
    public String phone;
    public String notes;
    public boolean inSubcoolMode = true;
    public boolean inSubheatMode = true;
    public String subcoolDifferenceField;
    public String targetSubcoolField;
    public String targetSuperheatDifferenceField;
    public String targetSuperheatField;
    public int dewId;
    /**
     * Set by setAmbientTemp; stays false until then.
     */
    public boolean ambientTempSet = false;
    public boolean autoPopAmbientTemp;

    public MPreferences(MUnitSystem unitSystem)
    {
        this.unitSystem = unitSystem;
    }
}
