/*
 * Holds the chosen unit system (English or metric) and the sub-choices for humidity ratio,
 * pressure and temperature. It turns stored values into display strings and typed entries back
 * into stored values. Setters that call setUnitStrings rebuild the label fields the getters
 * return, so labels match the settings only after such a call. Display runs stringFromNumber, then
 * convertToMetric, FormulaUnits.convertOutput and FormulaLibrary.format. Input runs
 * numberFromString, then parse, convertToEnglish and FormulaUnits.convertInput, with
 * significantDigitsForType choosing the decimals both ways. The BLE and NoConvert variants format
 * or parse with no unit conversion, and every gauge and atmosphere pressure depends on the shared
 * kAbsolutePressure.
 */
package com.belvivio.smartech.project;

import com.belvivio.smartech.calcs.FormulaLibrary;
import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.calcs.FormulaUnits.enum_Units;
import com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType;

import java.text.ParseException;

import static com.belvivio.smartech.calcs.FormulaUnits.enum_Units.enum_Units_English;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_Units.enum_Units_Metric;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_Grains;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_HumRatio;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_PSItoMWG;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_SatPressure;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_Temp;
import static com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType.enum_UnitsType_TempK;

public class MUnitSystem {
    /**
     * Offset between Fahrenheit and Rankine, e.g. 70 F + 459.67 = 529.67 R; convertToMetric adds
     * it and convertToEnglish subtracts it when Rankine is chosen in the English system.
     */
    public static float kFahrenheittoRankine = 459.67f;

    /**
     * Inches of water per psi: convertToEnglish divides in wg entries by it and convertToMetric
     * multiplies, so 1 psia shows as 27.68 in wg a.
     */
    public static float kpsiatoinwgMultiplier = 27.68f;

    /**
     * Atmospheric pressure in psi, used to move between gauge and absolute and to scale
     * atmospheres, e.g. 50 psig becomes 64.70 and 2 atm a becomes 29.40 before convertInput.
     * Changing it shifts every gauge and atm conversion at once.
     */
    public float kAbsolutePressure = 14.70f;

    public float getkAbsolutePressure() {
        return kAbsolutePressure;
    }

    /**
     * Does not call setUnitStrings; no label depends on this value, only the conversions.
     */
    public void setkAbsolutePressure(float kAbsolutePressure) {
        this.kAbsolutePressure = kAbsolutePressure;
    }

    /**
     * Defaults to English; most label and conversion branches test this field, and setUnitsType
     * and setUnitsTypeWithInt are the setters that also refresh the labels.
     */
    private enum_Units unitSystem = enum_Units_English;
    /**
     * When true, setUnitStrings puts "tons" in unitTons in both systems; setTonnageFlag by itself
     * does not rebuild that label.
     */
    private boolean tonnageFlag;

    /**
     * These label fields are written only by setUnitStrings; the English branch stores its
     * counterpart in the same field, e.g. unitLS is "L/s" in metric and "CFM" in English.
     */
    private String unitC;
    private String unitCm;
    private String unitCuMe;
    private String unitCuMeKg;
    private String unitKJkg;
    private String unitKPa;
    private String unitLS;
    private String unitLSP;
    private String unitLSSqm;
    private String unitLSTon;
    private String unitM;
    private String unitMm;
    private String unitMS;
    private String unitPa30M;
    private String unitPaM;
    private String unitPerc;
    private String unitPerson;
    private String unitSqm;
    private String unitSqMTon;
    private String unitTons;
    private String unitW;
    private String unitWSqM;

    private String unitLStoGPM,unitMStoFS,unitKgMeCu,unitViscosity,unitft100ft,unitVentPerPerson,unitBTUhPerLane,unitCFMPerLane,unitACH,unitWPerSeat,unitCFMPerSeat;

    /**
     * Labels for the current humidity ratio, pressure and temperature sub-choice, rebuilt by
     * setUnitStrings and read through getHumidityRatio, getPressure and getTemperature.
     */
    private String temperature,humidityRatio,pressure;

    /**
     * The constant names stay the same in metric, where setUnitStrings labels LBSLB as "kgs/kg"
     * and GRNSLB as "g/kg".
     */
    enum HumidityRatioUnits{
        LBSLB,GRNSLB
    }

    private HumidityRatioUnits humididtyRatioUnitType = HumidityRatioUnits.LBSLB;

    /**
     * The first six constants line up by ordinal with the English pressure labels from
     * getStringsForType. In metric, getPressureUnitsType reports ATMA and ATMG as PSIA.
     */
    public enum PressureUnits{
        PSIA,PSIG,INWGA,INWGG,ATMA,ATMG,KPA, MPA, BAR, KGCM
    }

    private PressureUnits pressureUnitsType = PressureUnits.PSIA;

    /**
     * Index read by setPressureUnitsTypeWithInt (0 psig, 1 bar, 2 kPa, 3 kg/cm²); it is kept apart
     * from pressureUnitsType, and writing it does not change that field.
     */
    public int pressureUnitsTypeInt;

    /**
     * F and R are also used in metric, where setUnitStrings labels them "C" and "K".
     */
    enum TemperatureUnits{
        F,R
    }

    private TemperatureUnits temperatureUnitsType = TemperatureUnits.F;


    /**
     * Builds the labels for the defaults: English, lbs/lb, psia and F.
     */
    public MUnitSystem(){
        setUnitStrings();
    }


    /**
     * Returns the labels offered for a sub-choice, and each array index matches the ordinal of the
     * matching enum constant, e.g. English index 3 is "in wg g" for INWGG. Metric pressure offers
     * only four labels, and getPressureUnitsType reports atm choices as PSIA there. Any other
     * type, enum_UnitsType_Pressure included, yields the single entry "Error".
     */
    public String[] getStringsForType(enum_UnitsType type){
        if(type == enum_UnitsType_HumRatio){
            if(unitSystem == enum_Units_English){
                return new String[]{"lbs/lb","grns/lb"};
            }else{
                return new String[]{"kgs/kg","g/kg"};
            }
        }else if(type == enum_UnitsType_SatPressure){
            if(unitSystem == enum_Units_English){
                return new String[]{"psia","psig","in wg a", "in wg g" , "atm a" , "atm g"};
            }else{
                return new String[]{"kPa abs","psig","m wg a", "m wg g"};
            }
        }else if(type == enum_UnitsType_Temp){
            if(unitSystem == enum_Units_English){
                return new String[]{"F","R"};
            }else{
                return new String[]{"C","K"};
            }
        }else{
            return new String[]{"Error"};
        }
    }

    /**
     * Rewrites every label field from unitSystem and the three sub-choices. Pressure is read
     * through getPressureUnitsType, so a metric atm choice is labelled "kPa abs".
     */
    private void setUnitStrings() {
        if(unitSystem == enum_Units.enum_Units_Metric) {
            if (humididtyRatioUnitType == HumidityRatioUnits.LBSLB) {
                humidityRatio = "kgs/kg";
            }else if(humididtyRatioUnitType == HumidityRatioUnits.GRNSLB) {
                humidityRatio = "g/kg";
            }
            if(getPressureUnitsType() == PressureUnits.PSIA){
                pressure = "kPa abs";
            }else if(getPressureUnitsType() == PressureUnits.PSIG){
                pressure = "psig";
            }
            else if(getPressureUnitsType() == PressureUnits.INWGA){
                pressure = "m wg a";
            }
            else if(getPressureUnitsType() == PressureUnits.INWGG){
                pressure = "m wg g";
            }else if (getPressureUnitsType() == PressureUnits.KPA){
                pressure = "kPa";
            }else if (getPressureUnitsType() == PressureUnits.MPA){
                pressure = "MPa";
            }else if (getPressureUnitsType() == PressureUnits.BAR){
                pressure = "bar";
            }else if (getPressureUnitsType() == PressureUnits.KGCM){
                pressure = "Kg/cm\u00b2";
            }

            // In metric the F and R choices stand for Celsius and Kelvin.
            if(temperatureUnitsType == TemperatureUnits.F){
                temperature = "C";
            }else if(temperatureUnitsType == TemperatureUnits.R) {
                temperature = "K";
            }


            unitC = "C";
            unitCm = "cm";
            unitCuMe = "CuMeter";
            unitCuMeKg = "m^3/kg";
            unitKJkg = "kJ/kg";
            unitKPa = "kPa";
            unitLS = "L/s";
            unitLSP = "L/s/pers";
            unitLSSqm = "L/s/SqM";
            unitLSTon = "L/s/Ton";
            unitM = "m";
            unitMm = "mm";
            unitMS = "m/s";
            unitPa30M = "Pa/30m";
            unitPaM = "Pa/m";
            unitSqm = "SqM";
            unitSqMTon = "SqM/Ton";
            // unitTons and unitW share the power label unless tonnageFlag replaces unitTons
            // further down.
            unitTons = "W";
            unitW = "W";
            unitWSqM = "W/SqM";
            unitLStoGPM = "L/s";
            unitMStoFS = "m/s";
            unitKgMeCu = "kg/m^3";
            unitViscosity = "m^2/s";
            unitft100ft = "m/100m";
            unitVentPerPerson= "L/s/Person";
            unitBTUhPerLane= "W/Lane";
            unitCFMPerLane= "CFM/Lane";
            unitACH= "ACH";
            unitWPerSeat= "W/Seat";
            unitCFMPerSeat= "CFM/Seat";
        }else {
            if(temperatureUnitsType == TemperatureUnits.F){
                temperature = "F";
            }else if(temperatureUnitsType == TemperatureUnits.R){
                temperature = "R";
            }
            if (humididtyRatioUnitType == HumidityRatioUnits.LBSLB) {
                humidityRatio = "lbs/lb";
            }else if(humididtyRatioUnitType == HumidityRatioUnits.GRNSLB) {
                humidityRatio = "grns/lb";
            }
            if(getPressureUnitsType() == PressureUnits.PSIA){
                pressure = "psia";
            }else if(getPressureUnitsType() == PressureUnits.PSIG){
                pressure = "psig";
            }
            else if(getPressureUnitsType() == PressureUnits.INWGA){
                pressure = "in wg a";
            }
            else if(getPressureUnitsType() == PressureUnits.INWGG){
                pressure = "in wg g";
            }
            else if(getPressureUnitsType() == PressureUnits.ATMA){
                pressure = "atm a";
            }
            else if(getPressureUnitsType() == PressureUnits.ATMG){
                pressure = "atm g";
            }else if (getPressureUnitsType() == PressureUnits.KPA){
                pressure = "kPa";
            }else if (getPressureUnitsType() == PressureUnits.MPA){
                pressure = "MPa";
            }else if (getPressureUnitsType() == PressureUnits.BAR){
                pressure = "bar";
            }else if (getPressureUnitsType() == PressureUnits.KGCM){
                pressure = "Kg/cm\u00b2";
            }

            unitC = "F";
            unitCm = "in";
            unitCuMe = "CuFt";
            unitCuMeKg = "ft^3/lb";
            unitKJkg = "BTU/lb";
            unitKPa = "psia";
            unitLS = "CFM";
            unitLSP = "CFM/pers";
            unitLSSqm = "CFM/SqFt";
            unitLSTon = "CFM/Ton";
            unitM = "ft";
            unitMm = "in";
            unitMS = "ft/min";
            // In English both pressure-drop fields carry the same per-100-ft label.
            unitPa30M = "inwg/100ft";
            unitPaM = "inwg/100ft";
            unitSqm = "SqFt";
            unitSqMTon = "SqFt/Ton";
            unitTons = "BTUh";
            unitW = "BTUh";
            unitWSqM = "BTUh/SqFt";
            unitLStoGPM = "GPM";
            unitMStoFS = "ft/s";
            unitKgMeCu = "lb/ft^3";
            unitViscosity = "ft^2/s";
            unitft100ft = "ft/100ft";
            unitVentPerPerson = "CFM/Person";
            unitBTUhPerLane = "BTUh/Lane";
            unitCFMPerLane = "CFM/Lane";
            unitACH= "ACH";
            unitWPerSeat= "BTUh/Seat";
            unitCFMPerSeat= "CFM/Seat";
        }

        // These two labels are the same in both systems, so they are set after the branch.
        unitPerc = "%";
        unitPerson = "per";

        // Runs last, so it overrides the power label from either branch.
        if(tonnageFlag) {
            unitTons = "tons";
        }


    }

    /**
     * Gives the decimal places used both to format and to parse values of a type. Temperature gets
     * 1 in every case. Humidity ratio gets 5 for lbs/lb and 1 for grains. Pressure depends on the
     * unit: MPa 3; bar, kPa and kg/cm² 2; the rest 1. Specific volume gets 3 in metric and 2 in
     * English, enthalpy types 2, enum_UnitsType_Nothing 0 and all other types 1. A null type
     * throws NullPointerException at the switch.
     */
    public int significantDigitsForType(enum_UnitsType type){
        switch (type){
            case enum_UnitsType_Temp:
                if(getTemperatureUnitsType() == TemperatureUnits.F){
                    return 1;
                }else if(getTemperatureUnitsType() == TemperatureUnits.R){
                    return 1;
                }
                return 1;
            case enum_UnitsType_HumRatio:
                if(getHumididtyRatioUnitType()  == HumidityRatioUnits.LBSLB){
                    return 5;
                }else if (getHumididtyRatioUnitType() == HumidityRatioUnits.GRNSLB){
                    return 1;
                }
                // Reached only when the humidity ratio choice has been set to null.
                return 2;

            case enum_UnitsType_Pressure:
            case enum_UnitsType_SatPressure:
                // Read through the getter, so a metric atm choice counts as PSIA and gets 1.
                if(getPressureUnitsType()  == PressureUnits.PSIA){
                    return 1;
                }else if (getPressureUnitsType() == PressureUnits.PSIG){
                    return 1;
                }else if (getPressureUnitsType() == PressureUnits.BAR){
                    return 2;
                }
                else if (getPressureUnitsType() == PressureUnits.KPA){
                    return 2;
                }else if (getPressureUnitsType() == PressureUnits.MPA){
                    return 3;
                }else if(getPressureUnitsType()  == PressureUnits.INWGA){
                    return 1;
                }else if(getPressureUnitsType()  == PressureUnits.INWGG){
                    return 1;
                }else if(getPressureUnitsType()  == PressureUnits.ATMA){
                    return 1;
                }else if(getPressureUnitsType()  == PressureUnits.ATMG){
                    return 1;
                }else if(getPressureUnitsType()  == PressureUnits.KGCM){
                    return 2;
                }else{
                    return 1;
                }
            case enum_UnitsType_SpecVol:
                if(unitSystem == enum_Units_Metric){
                    return 3;
                }
                return 2;
            case enum_UnitsType_CubicArea:
            case enum_UnitsType_Enthalpy:
            case enum_UnitsType_BTUhPerLb:
            case enum_UnitsType_SpecEnthalpy:
            case enum_UnitsType_EnthalpyPsych:
                return 2;

            case enum_UnitsType_Nothing:return 0;
            default:return 1;

        }
    }

    /**
     * Formats the value as given, with no unit conversion, to the type's decimal places.
     */
    public String stringFromNumberNoConvert(float aNumber, enum_UnitsType type){
        return FormulaLibrary.format(aNumber,significantDigitsForType(type));
    }

    /**
     * Parses with the formatter for the type's decimals and returns the number unconverted. An
     * empty string gives 0, and so does a ParseException once its stack trace is printed; a null
     * string throws NullPointerException at equals.
     */
    public float numberFromStringNoConvert(String string, enum_UnitsType type){
        try {
            if(string.equals("")){
                return 0;
            }else{
                return FormulaLibrary.getFormatter(significantDigitsForType(type)).parse(string).floatValue();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Display path for stored values: convertToMetric moves the value into the chosen display unit
     * in either system before formatting, e.g. with PSIG chosen in English a stored 64.70 is
     * reduced to 50 before convertOutput.
     */
    public String stringFromNumber(float aNumber, enum_UnitsType type){
        return FormulaLibrary.format(convertToMetric(aNumber,type),significantDigitsForType(type));
    }
    /**
     * Same result as the single-argument stringFromNumberNoConvert: formatting only, no
     * conversion.
     */
    public String stringFromNumberBLE(float aNumber, enum_UnitsType type){
        return FormulaLibrary.format(aNumber,significantDigitsForType(type));
    }

    /**
     * Input path, the reverse of stringFromNumber: parses with the type's decimals, then
     * convertToEnglish moves the entry into stored form, e.g. "50" with PSIG chosen in English
     * reaches convertInput as 64.70. Empty and unparseable input return 0 with no conversion.
     */
    public float numberFromString(String string, enum_UnitsType type){
        try {
            if(string.equals("")){
                return 0;
            }else{
            return convertToEnglish(FormulaLibrary.getFormatter(significantDigitsForType(type)).parse(string).floatValue(),type);}
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses with no conversion; the rules for empty and failing input are those of
     * numberFromStringNoConvert.
     */
    public float numberFromStringBLE(String string, enum_UnitsType type){
        try {
            if(string.equals("")){
                return 0;
            }else{
            return FormulaLibrary.getFormatter(significantDigitsForType(type)).parse(string).floatValue();}
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * As stringFromNumber, but the caller's decimal count replaces significantDigitsForType.
     */
    public String stringFromNumber(float aNumber, enum_UnitsType type, int decimal){
        return FormulaLibrary.format(convertToMetric(aNumber,type),decimal);
    }
    public String stringFromNumberBLE(float aNumber, enum_UnitsType type, int decimal){
        return FormulaLibrary.format(aNumber,decimal);
    }

    /**
     * As numberFromString with the caller's decimals: the formatter uses decimal, while the
     * conversion still uses type.
     */
    public float numberFromString(String string, enum_UnitsType type, int decimal){
        try {
            if(string.equals("")){
                return 0;
            }else{
                return convertToEnglish(FormulaLibrary.getFormatter(decimal).parse(string).floatValue(),type);}
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Parses with the caller's decimals; type plays no part.
     */
    public float numberFromStringBLE(String string, enum_UnitsType type, int decimal){
        try {
            if(string.equals("")){
                return 0;
            }else{
            return FormulaLibrary.getFormatter(decimal).parse(string).floatValue();}
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Any value other than metric, null included, counts as English.
     */
    public Boolean unitSystemIsEnglish() {
        if (unitSystem == enum_Units.enum_Units_Metric){
            return false;
        }else{
            return true;
        }
    }


    /**
     * Turns a number entered in the chosen display unit into stored form. Each sub-choice is first
     * reduced here, either by adjusting value or by switching type to a more specific
     * enum_UnitsType. FormulaUnits.convertInput then converts for the resulting type and system.
     * Types other than humidity ratio, saturation pressure and temperature go straight to
     * convertInput.
     */
    public float convertToEnglish(float value, enum_UnitsType type){
        if(type == enum_UnitsType_HumRatio){
            if(humididtyRatioUnitType == HumidityRatioUnits.GRNSLB){
                // 7000 grains make a pound, so 70 grns/lb becomes 0.01 lbs/lb; in metric the type
                // becomes grains, so convertInput applies its conversion for
                // enum_UnitsType_Grains.
                value /= 7000.0f;
                if(unitSystem == enum_Units_Metric){
                    type = enum_UnitsType_Grains;
                }
            }else{
                // lbs/lb (kgs/kg in metric) returns the entry unchanged and skips convertInput.
                return value;
            }
        }else if(type == enum_UnitsType_SatPressure) {

            // English pressures end in psia: gauge units are scaled to psi and then get
            // kAbsolutePressure added, e.g. 2 bar × 14.5038 = 29.01 psi, giving 43.71 psia, and
            // 100 kPa gives 14.50 psi and then 29.20 psia. PSIA matches no branch and passes
            // through as entered.
            if (unitSystem == enum_Units.enum_Units_English) {
                if (getPressureUnitsType() == PressureUnits.PSIG) {
                    value += kAbsolutePressure;
                } else if (getPressureUnitsType() == PressureUnits.BAR) {
                    value *= 14.503773800721814f;
                    value += kAbsolutePressure;
                } else if (getPressureUnitsType() == PressureUnits.KPA) {
                    value *= 0.14503773800721814f;
                    value += kAbsolutePressure;
                } else if (getPressureUnitsType() == PressureUnits.MPA) {
                    value *= 145.03773800721814f;
                    value += kAbsolutePressure;
                } else if (getPressureUnitsType() == PressureUnits.KGCM) {
                    value *= 14.22f;
                    value += kAbsolutePressure;
                } else if(getPressureUnitsType()  == PressureUnits.INWGA){
                    // 27.68 in wg a becomes 1.0 psia; the gauge form adds the atmosphere after
                    // dividing.
                    value = value/kpsiatoinwgMultiplier;
                }else if(getPressureUnitsType()  == PressureUnits.INWGG){
                    value = value/kpsiatoinwgMultiplier;
                    value = value+kAbsolutePressure;
                }else if(getPressureUnitsType()  == PressureUnits.ATMA){
                    // Atmospheres are multiples of kAbsolutePressure: 2 atm a gives 29.40 psia,
                    // and 1 atm g gives 14.70 + 14.70 = 29.40 psia.
                    value = value*kAbsolutePressure;
                }else if(getPressureUnitsType()  == PressureUnits.ATMG){
                    value = value*kAbsolutePressure;
                    value = value+kAbsolutePressure;
                }
            }else{
                if(getPressureUnitsType() == PressureUnits.PSIG){
                    // The chosen pressure unit reads as in English: 50 psig is 64.70 psia. That is
                    // handed on in kPa, which FormulaUnits.convertInput turns back into psia.
                    value = (float) FormulaUnits.PsitoPascal(value + kAbsolutePressure);
                }else if(getPressureUnitsType() == PressureUnits.BAR){
                    // Metric gauge units are scaled to psi and made absolute with
                    // kAbsolutePressure, then go through PsitoPascal as in the psig case.
                    value *= 14.503773800721814f;
                    value = (float) FormulaUnits.PsitoPascal(value + kAbsolutePressure);
                }else if (getPressureUnitsType() == PressureUnits.KPA){
                    value *= 0.14503773800721814f;
                    value = (float) FormulaUnits.PsitoPascal(value + kAbsolutePressure);
                }
                else if (getPressureUnitsType() == PressureUnits.MPA){
                    value *= 145.03773800721814f;
                    value = (float) FormulaUnits.PsitoPascal(value + kAbsolutePressure);
                }
                else if (getPressureUnitsType() == PressureUnits.KGCM){
                    value *= 14.22f;
                    value = (float) FormulaUnits.PsitoPascal(value + kAbsolutePressure);
                }
                else if(getPressureUnitsType()  == PressureUnits.INWGA){
                    // In metric the in wg choices label metres of water; switching type to
                    // enum_UnitsType_PSItoMWG hands the conversion of the entry to convertInput.
                    type = enum_UnitsType_PSItoMWG;
                }else if(getPressureUnitsType()  == PressureUnits.INWGG){
                    // For gauge entry the atmosphere is added in m wg first, through
                    // FormulaUnits.PSItoMWG(kAbsolutePressure), so the value is absolute before
                    // the type switch.
                    value += FormulaUnits.PSItoMWG(kAbsolutePressure);
                    type = enum_UnitsType_PSItoMWG;
                }
            }

        }else if(type == enum_UnitsType_Temp){
            // Only Rankine needs work here, since F (C in metric) goes straight to convertInput.
            // In English 529.67 R becomes 70 F; in metric the type becomes kelvin for
            // convertInput.
            if(temperatureUnitsType == TemperatureUnits.R){
                if(unitSystem == enum_Units_Metric){
                    type = enum_UnitsType_TempK;
                }else{
                    //Convert from Rankine to Fahrenheit
                    value -= kFahrenheittoRankine;
                }
            }
        }


        return (float)FormulaUnits.convertInput(value,type,unitSystem);
    }


    /**
     * Inverse of convertToEnglish: moves a stored value into the chosen display unit by undoing
     * each sub-choice step in reverse order, then FormulaUnits.convertOutput converts for the
     * resulting type and system.
     */
    public float convertToMetric(float value, enum_UnitsType type){

        if(type == enum_UnitsType_HumRatio){
            if(humididtyRatioUnitType == HumidityRatioUnits.GRNSLB){
                // 0.01 lbs/lb × 7000 = 70 grns/lb; an lbs/lb choice leaves the value unchanged for
                // convertOutput.
                value *= 7000.0f;
                if(unitSystem == enum_Units_Metric){
                    type = enum_UnitsType_Grains;

                }

            }
        }else if(type == enum_UnitsType_SatPressure) {
            if (unitSystem == enum_Units_English) {
                // Gauge units subtract the atmosphere first and then scale from psi, e.g. 43.71
                // psia gives 29.01 psi, and 29.01 / 14.5038 = 2.0 bar. The order matters because
                // the offset is in psi.
                if (getPressureUnitsType() == PressureUnits.PSIG) {
                    value -= kAbsolutePressure;
                } else if (getPressureUnitsType() == PressureUnits.BAR) {
                    value -= kAbsolutePressure;
                    value /= 14.503773800721814f;
                } else if (getPressureUnitsType() == PressureUnits.KPA) {
                    value -= kAbsolutePressure;
                    value /= 0.14503773800721814f;
                }else if (getPressureUnitsType() == PressureUnits.MPA) {
                    value -= kAbsolutePressure;
                    value /= 145.03773800721814f;
                }else if (getPressureUnitsType() == PressureUnits.KGCM) {
                    value -= kAbsolutePressure;
                    value /= 14.22f;
                }
                else if(getPressureUnitsType()  == PressureUnits.INWGA){
                    // 1.0 psia × 27.68 = 27.68 in wg a; the gauge form removes 14.70 psi before
                    // multiplying.
                    value = value*kpsiatoinwgMultiplier;
                }else if(getPressureUnitsType()  == PressureUnits.INWGG){
                    value -= kAbsolutePressure;
                    value = value*kpsiatoinwgMultiplier;

                }else if(getPressureUnitsType()  == PressureUnits.ATMA){
                    // 29.40 psia / 14.70 = 2 atm a; for atm g, 29.40 drops to 14.70 and then 1 atm
                    // g.
                    value = value/kAbsolutePressure;
                }else if(getPressureUnitsType()  == PressureUnits.ATMG){
                    value = value-kAbsolutePressure;
                    value = value/kAbsolutePressure;
                }
            }else{
                if(getPressureUnitsType() == PressureUnits.PSIG){
                    // Metric gauge values lose the atmosphere in psi, as in English;
                    // FormulaUnits.convertOutput leaves saturation pressures as they are.
                    value -= kAbsolutePressure;
                }
                else if(getPressureUnitsType() == PressureUnits.BAR){
                    value -= kAbsolutePressure;
                    value /= 14.503773800721814f;
                }
                else if (getPressureUnitsType() == PressureUnits.KPA){
                    // E.g. 29.20 psia − 14.70 = 14.50 psi, and 14.50 / 0.14504 = 100 kPa.
                    value -= kAbsolutePressure;
                    value /= 0.14503773800721814f;
                }
                else if (getPressureUnitsType() == PressureUnits.MPA){
                    value -= kAbsolutePressure;
                    value /= 145.03773800721814f;
                }
                else if (getPressureUnitsType() == PressureUnits.KGCM){
                    value -= kAbsolutePressure;
                    value /= 14.22f;
                }
                else if(getPressureUnitsType()  == PressureUnits.INWGA){
                    // The type switch hands the m wg output to convertOutput; the gauge form
                    // removes the atmosphere in psi first.
                    type = enum_UnitsType_PSItoMWG;
                }else if(getPressureUnitsType()  == PressureUnits.INWGG){
                    value -= kAbsolutePressure;
                    type = enum_UnitsType_PSItoMWG;
                }
            }

        }else if(type == enum_UnitsType_Temp){
            // In English 70 F is shown as 529.67 R; in metric the type switch leaves the kelvin
            // output to convertOutput.
            if(temperatureUnitsType == TemperatureUnits.R){
                if(unitSystem == enum_Units_Metric){
                    type = enum_UnitsType_TempK;
                }else{
                    //Convert from Fahrenheit to Rankine
                    value += kFahrenheittoRankine;
                }

            }
        }

        return (float)FormulaUnits.convertOutput(value,type,unitSystem);

    }


    ////////////////////////////////////////Getters & Setters///////////////////////////
    public void setUnitsType(enum_Units aType){
        // Use this or setUnitsTypeWithInt rather than setUnitSystem when the labels must follow
        // the change.
        unitSystem = aType;
        setUnitStrings();
    }

    /**
     * 0 selects English and any other value metric, mirroring getUnitsTypeInt.
     */
    public void setUnitsTypeWithInt(int anInt){
        if(anInt == 0) {
            unitSystem = enum_Units_English;
        }else{
            unitSystem = enum_Units_Metric;
        }
        setUnitStrings();
    }

    /**
     * Changes the system without calling setUnitStrings, so the label getters keep the previous
     * system's strings until a relabelling setter runs; conversions use the new system at once.
     */
    public void setUnitSystem(enum_Units unitSystem) {
        this.unitSystem = unitSystem;
    }

    public HumidityRatioUnits getHumididtyRatioUnitType() {
        return humididtyRatioUnitType;
    }

    public void setHumididtyRatioUnitType(HumidityRatioUnits humididtyRatioUnitType) {
        this.humididtyRatioUnitType = humididtyRatioUnitType;
        setUnitStrings();
    }

    /**
     * Metric has no atmosphere labels, so ATMA and ATMG read as PSIA there while the stored choice
     * is kept, and switching back to English restores them. Labels, conversions and digit counts
     * all read the unit through here.
     */
    public PressureUnits getPressureUnitsType() {
        if(unitSystem == enum_Units.enum_Units_Metric && (pressureUnitsType == PressureUnits.ATMA || pressureUnitsType == PressureUnits.ATMG)){
            return PressureUnits.PSIA;
        }
        return pressureUnitsType;
    }

    public void setPressureUnitsType(PressureUnits pressureUnitsType) {
        this.pressureUnitsType = pressureUnitsType;
        setUnitStrings();
    }

    public int getPressureUnitsTypeInt() {
        // Mirrors getPressureUnitsType: in metric an atm choice reads as index 0.
        if(unitSystem == enum_Units.enum_Units_Metric && (pressureUnitsType == PressureUnits.ATMA || pressureUnitsType == PressureUnits.ATMG)){
            return 0;
        }
        return pressureUnitsTypeInt;
    }

    public void setPressureUnitsTypeInt(int pressureUnitsTypeInt) {
        // Stores only the index; the unit changes when setPressureUnitsTypeWithInt runs.
        this.pressureUnitsTypeInt = pressureUnitsTypeInt;
    }

    /**
     * Picks the pressure unit from the stored pressureUnitsTypeInt: 0 psig, 1 bar, 2 kPa, 3
     * kg/cm²; other values keep the current unit. The labels are rebuilt in every case.
     */
    public void setPressureUnitsTypeWithInt(int anInt) {

        if (pressureUnitsTypeInt == 0) {
            pressureUnitsType = PressureUnits.PSIG;
        } else if (pressureUnitsTypeInt == 1) {
            pressureUnitsType = PressureUnits.BAR;
        }else if (pressureUnitsTypeInt == 2) {
            pressureUnitsType = PressureUnits.KPA;
        }
        else if (pressureUnitsTypeInt == 3) {
            pressureUnitsType = PressureUnits.KGCM;
        }
        setUnitStrings();
    }

    public TemperatureUnits getTemperatureUnitsType() {
        return temperatureUnitsType;
    }

    /**
     * Relabels as F/R or C/K, depending on the system.
     */
    public void setTemperatureUnitsType(TemperatureUnits temperatureUnitsType) {
        this.temperatureUnitsType = temperatureUnitsType;
        setUnitStrings();
    }

    /**
     * Does not rebuild the labels; getUnitTons reflects the flag only after the next
     * setUnitStrings.
     */
    public void setTonnageFlag(boolean tonnageFlag) {
        this.tonnageFlag = tonnageFlag;
    }

    public String getUnitPa30M() {
        return unitPa30M;
    }

    public String getUnitC() {
        return unitC;
    }

    public String getUnitCm() {
        return unitCm;
    }

    public String getUnitCuMe() {
        return unitCuMe;
    }

    public String getUnitKPa() {
        return unitKPa;
    }

    /**
     * getUnitLs and getUnitLS return the same field, and the same holds for the other mixed-case
     * pairs below.
     */
    public String getUnitLs() {
        return unitLS;
    }

    public String getUnitLS() {
        return unitLS;
    }

    public String getUnitLsp() {
        return unitLSP;
    }

    public String getUnitLSP() {
        return unitLSP;
    }

    public String getUnitLsSqm() {
        return unitLSSqm;
    }

    public String getUnitLSSqm() {
        return unitLSSqm;
    }

    public String getUnitLsTon() {
        return unitLSTon;
    }

    public String getUnitLSTon() {
        return unitLSTon;
    }

    public String getUnitM() {
        return unitM;
    }

    public String getUnitMm() {
        return unitMm;
    }

    public String getUnitMS() {
        return unitMS;
    }

    public String getUnitPaM() {
        return unitPaM;
    }

    public String getUnitPerc() {
        return unitPerc;
    }

    public String getUnitPerson() {
        return unitPerson;
    }

    public String getUnitSqm() {
        return unitSqm;
    }

    public String getUnitSqMTon() {
        return unitSqMTon;
    }

    /**
     * Inverse of setUnitsTypeWithInt: 0 for English and 1 otherwise.
     */
    public int getUnitsTypeInt() {
        if (unitSystem == enum_Units_English){
            return 0;
        }else{
            return 1;
        }
    }

    public enum_Units getUnitSystem() {
        return unitSystem;
    }

    public String getUnitTons() {
        return unitTons;
    }

    public String getUnitW() {
        return unitW;
    }

    public String getUnitWSqM() {
        return unitWSqM;
    }

    public boolean isTonnageFlag() {
        return tonnageFlag;
    }

    public String getUnitKJkg() {
        return unitKJkg;
    }
    public String getTemperature() {
        return temperature;
    }

    public String getHumidityRatio() {
        return humidityRatio;
    }

    public String getPressure() {
        return pressure;
    }

    public String getUnitCuMeKg() {
        return unitCuMeKg;
    }

    public String getUnitLStoGPM() {
        return unitLStoGPM;
    }
    public String getUnitMStoFS() {
        return unitMStoFS;
    }


    public String getUnitKgMeCu() {
        return unitKgMeCu;
    }

    public String getUnitViscosity() {
        return unitViscosity;
    }
    public String getUnitft100ft() {
        return unitft100ft;
    }

    public String getUnitVentPerPerson() {
        return unitVentPerPerson;
    }

    public String getUnitBTUhPerLane() {
        return unitBTUhPerLane;
    }
    /**
     * Returns the per-lane airflow label, which is "CFM/Lane" in both systems.
     */
    public String getUnitCMFPerLane() {
        return unitCFMPerLane;
    }
    public String getUnitACH() {
        return unitACH;
    }

    public String getUnitWPerSeat() {
        return unitWPerSeat;
    }
    public String getUnitCFMPerSeat() {
        return unitCFMPerSeat;
    }

}
