/*
 * Converts numbers between the units the calculations work in and metric units, one kind of
 * quantity at a time. convertOutput and convertInput each switch on an enum_UnitsType, and they
 * change the value only when the enum_Units argument is enum_Units_Metric. In that case each calls
 * one of the paired static helpers below. Most helper pairs share one private factor: one
 * direction multiplies by it and the other divides, so a round trip returns the starting value up
 * to floating-point rounding. Temperatures and psychrometric enthalpy also apply an offset, which
 * the reverse helper removes again.
 */
package com.belvivio.smartech.calcs;

public class FormulaUnits {
    /**
     * Selects the unit system. Only enum_Units_Metric makes convertOutput or convertInput change a
     * value, so enum_Units_English, or a null units argument, leaves the value as given.
     */
    public enum enum_Units
    {
        enum_Units_English,
        enum_Units_Metric
    };

    /**
     * Names the kind of quantity a value holds, which picks the helper each converter calls.
     * Members such as enum_UnitsType_UVal, enum_UnitsType_RVal and enum_UnitsType_Nothing have no
     * case in either switch, so values of those types are never converted.
     */
    public enum enum_UnitsType
    {
        enum_UnitsType_CentiM,
        enum_UnitsType_Meter,
        enum_UnitsType_Temp,
        enum_UnitsType_CFM,
        enum_UnitsType_CFMPerSqFt,
        enum_UnitsType_Pressure,
        enum_UnitsType_BTUh,
        enum_UnitsType_UVal,
        enum_UnitsType_SqArea,
        enum_UnitsType_CubicArea,
        enum_UnitsType_WattSqArea,
        enum_UnitsType_TempDiff,
        enum_UnitsType_GPMFactor,
        enum_UnitsType_HumRatio,
        enum_UnitsType_Enthalpy,
        enum_UnitsType_SatPressure,
        enum_UnitsType_FeetPerMinute,
        enum_UnitsType_BTUhPerLb,
        enum_UnitsType_LbtoKg,
        enum_UnitsType_DuctFrictLoss,
        enum_UnitsType_SqCm,
        enum_UnitsType_Density,
        enum_UnitsType_SpecVol,
        enum_UnitsType_Grains,
        enum_UnitsType_RVal,
        enum_UnitsType_Millimeter,
        enum_UnitsType_DuctFrictLossUnit,
        enum_UnitsType_PSItoMWG,
        enum_UnitsType_TempK,
        enum_UnitsType_SpecEnthalpy,
        enum_UnitsType_EnthalpyPsych,
        enum_UnitsType_SpecEntropy,
        enum_UnitsType_PSIPerFoot,
        enum_UnitsType_Viscosity,
        enum_UnitsType_HeatingValue,
        enum_UnitsType_BTUhSqFt,
        enum_UnitsType_Nothing,
        enum_UnitsType_PipeRoughness,
        enum_UnitsType_BaroPressure
    };

    /* Metric conversion factors */
    private static final double m_metric_centim = 2.54;
    /**
     * Factors are shared by the helpers of a pair, so changing one changes both directions at
     * once. For example, MeterToFoot(1) gives 3.281 and FootToMeter(3.281) gives 1.
     */
    private static final double m_metric_meter = 3.281;
    private static final double m_metric_sqmeter = 10.764961;
    private static final double m_metric_cumeter = 35.319837;
    private static final double m_metric_kgcm2pressure = 14.223343306791;
    private static final double m_metric_btuhpersqft = 3.15;
    private static final double m_metric_kelvin = 273.15;
    private static final double m_metric_cfm = 2.12;
    private static final double m_metric_cfmpersqArea = 0.19685;
    private static final double m_metric_pressure = 250;
    private static final double m_metric_watt = 3.4129;
    /**
     * The temperature offset is used only by the absolute-temperature conversions. Temperature
     * differences use the scale alone.
     */
    private static final double m_metric_temp_num = 32.0;
    /**
     * Shared by the absolute-temperature and temperature-difference helpers. FahrtoCelsius(50)
     * gives (50 - 32) / 1.8 = 10, while FahrToCelsiusTempDiff(18) also gives 10.
     */
    private static final double m_metric_temp_denom = 1.8;
    private static final double m_metric_millim = 25.4;
    private static final double m_metric_gpmfactor = 15.84;
    private static final double m_metric_psitomwg = 0.703;
    private static final double m_metric_enthalpy = 0.429923;
    /**
     * Used only by the two psychrometric enthalpy helpers. Going out, it is subtracted after
     * scaling; coming in, it is added before scaling. That order keeps the two helpers inverses of
     * each other.
     */
    private static final double m_metric_enthalpySub = 17.84;
    private static final double m_metric_entropy = 0.238846;
    private static final double m_metric_PsiPerFoot = 22.6398;
    private static final double m_metric_viscosity = 1.488169;
    private static final double m_metric_heatingValue = 0.026839;
    private static final double m_metric_grains = 0.1428;
    private static final double m_metric_meterpersecond = 196.8;
    /**
     * The direction of each factor is set by its helpers, not its name: m_metric_LbtoKg is
     * multiplied in LbstoKgs, while m_metric_meter is divided in FootToMeter.
     */
    private static final double m_metric_LbtoKg = 0.45359237;
    private static final double m_metric_DuctFrictLoss = 0.004016;
    private static final double m_metric_DuctFrictLossUnit = 0.122309;
    private static final double m_metric_satpressure = 0.145;
    /**
     * Serves two quantity types. Density output divides by it and specific-volume output
     * multiplies by it, so an input of 1 becomes 16 as a density and 0.0625 as a specific volume.
     */
    private static final double m_metric_density = 0.0625;


    /* Convert Value to Proper Format for Display based on type */
    public static double convertOutput(double value, enum_UnitsType type, enum_Units units)
    {

        // With English units or a null units argument the value comes back untouched. Inside this
        // branch, a null type makes the enum switch throw NullPointerException.
        if (units == enum_Units.enum_Units_Metric)
        {
            // Each case replaces value with its metric form. Types without a case fall to default
            // and return unchanged; enum_UnitsType_SatPressure has a case only in convertInput.
            switch (type)
            {
                case enum_UnitsType_CentiM:
                    value = InchtoCentim(value);
                    break;
                case enum_UnitsType_Meter:
                    value= FootToMeter(value);
                    break;
                // FahrtoCelsius(212) gives (212 - 32) / 1.8 = 100.
                case enum_UnitsType_Temp:
                    value= FahrtoCelsius(value);
                    break;
                case enum_UnitsType_Pressure:
                    value= InWgtoPascal(value);
                    break;
                case enum_UnitsType_BTUh:
                    value= BTUhtoWatt(value);
                    break;
                case enum_UnitsType_CFMPerSqFt:
                    value= CFMPerSqFttoLPerSPerSqM(value);
                    break;
                case enum_UnitsType_CFM:
                    value= CFMtoLs(value);
                    break;
                case enum_UnitsType_SqArea:
                    value= SqFttoSqM(value);
                    break;
                case enum_UnitsType_CubicArea:
                    value= CubicFttoCubicM(value);
                    break;
                // A difference of 18 becomes 18 / 1.8 = 10, with no offset. Routing it through the
                // Temp case would give (18 - 32) / 1.8, about -7.8, instead.
                case enum_UnitsType_TempDiff:
                    value= FahrToCelsiusTempDiff(value);
                    break;
                case enum_UnitsType_GPMFactor:
                    value= GPMFactorToLsFactor(value);
                    break;
                case enum_UnitsType_PSItoMWG:
                    value= PSItoMWG(value);
                    break;
                case enum_UnitsType_Millimeter:
                    value= InchtoMillim(value);
                    break;
                case enum_UnitsType_TempK:
                    value= FahrtoKelvin(value);
                    break;
                case enum_UnitsType_SpecEnthalpy:
                    value= EnthalpyBTUlbtoKjKg(value);
                    break;
                // Unlike enum_UnitsType_SpecEnthalpy, this case also subtracts
                // m_metric_enthalpySub after scaling, so the two types give different results for
                // the same input.
                case enum_UnitsType_EnthalpyPsych:
                    value= EnthalpyPsychOnly_English(value);
                    break;
                case enum_UnitsType_SpecEntropy:
                    value= EntropyBTUlbFtoKjKgK(value);
                    break;
                case enum_UnitsType_Viscosity:
                    value= Viscositylbftstokgms(value);
                    break;
                case enum_UnitsType_DuctFrictLoss:
                    value= InWgPer100FeettoPascalPer30Meter(value);
                    break;
                case enum_UnitsType_DuctFrictLossUnit:
                    value= InWgPer100FeettoPascalPerMeter(value);
                    break;
                case enum_UnitsType_PSIPerFoot:
                    value= PsiPerFoottoPaPerMeter(value);
                    break;
                case enum_UnitsType_FeetPerMinute:
                    value= FPMEnglishToFPMMetric(value);
                    break;
                case enum_UnitsType_Density:
                    value= LbPerCuFttoKgPerCuM(value);
                    break;
                case enum_UnitsType_SpecVol:
                    value= Volumecuftperlbtocumperkg(value);
                    break;
                case enum_UnitsType_Grains:
                    value= GrainstoGrams(value);
                    break;
                case enum_UnitsType_BaroPressure:
                    value= PsitoKgcm2(value);
                    break;
                case enum_UnitsType_HeatingValue:
                    value= HeatingValueEnglishtoMetric(value);
                    break;
                case enum_UnitsType_LbtoKg:
                    value= LbstoKgs(value);
                    break;
                case enum_UnitsType_BTUhSqFt:
                    value = BTUhSqFttoWattSqM(value);
                    break;
                default:
                    break;
            }
        }

        return value;
    }

    /* convert value entered in Metric to English for calculations */
    public static double convertInput(double value, enum_UnitsType type, enum_Units units)
    {
        // Mirrors convertOutput. For every type convertOutput converts, the case here calls the
        // inverse helper, so convertInput(convertOutput(v, t, Metric), t, Metric) gives back v up
        // to rounding.
        if (units == enum_Units.enum_Units_Metric)
        {
            switch (type)
            {
                case enum_UnitsType_CentiM:
                    value = CentimtoInch(value);
                    break;
                case enum_UnitsType_Meter:
                    value= MeterToFoot(value);
                    break;
                case enum_UnitsType_Temp:
                    // CelsiustoFahr(100) gives 100 * 1.8 + 32 = 212, undoing the matching
                    // convertOutput case.
                    value= CelsiustoFahr(value);
                    break;
                case enum_UnitsType_Pressure:
                    value= PascaltoInWg(value);
                    break;
                case enum_UnitsType_BTUh:
                    value= WatttoBTUh(value);
                    break;
                case enum_UnitsType_CFMPerSqFt:
                    value= LPerSPerSqMtoCFMPerSqFt(value);
                    break;
                case enum_UnitsType_SqArea:
                    value= SqMtoSqFt(value);
                    break;
                case enum_UnitsType_CubicArea:
                    value= CubicMtoCubicFt(value);
                    break;
                case enum_UnitsType_TempDiff:
                    value= CelsiusToFahrTempDiff(value);
                    break;
                case enum_UnitsType_GPMFactor:
                    value= LsFactorToGPMFactor(value);
                    break;
                case enum_UnitsType_PSItoMWG:
                    value= MWGtoPSI(value);
                    break;
                case enum_UnitsType_CFM:
                    value= LstoCFM(value);
                    break;
                case enum_UnitsType_Millimeter:
                    value= MillimtoInch(value);
                    break;
                case enum_UnitsType_TempK:
                    value= KelvintoFahr(value);
                    break;
                case enum_UnitsType_SpecEnthalpy:
                    value= EnthalpyKjKgtoBTUlb(value);
                    break;
                // Adds the offset before scaling, which undoes the output case: 5.42 becomes (5.42
                // + 17.84) * 0.429923, about 10.0.
                case enum_UnitsType_EnthalpyPsych:
                    value= EnthalpyPsychOnly_Metric(value);
                    break;
                case enum_UnitsType_SpecEntropy:
                    value= EntropyKjKgKtoBTUlbF(value);
                    break;
                case enum_UnitsType_Viscosity:
                    value= Viscositykgmstolbfts(value);
                    break;
                case enum_UnitsType_DuctFrictLoss:
                    value= PascalPer30MetertoInWgPer100Feet(value);
                    break;
                case enum_UnitsType_DuctFrictLossUnit:
                    value= PascalPerMetertoInWgPer100Feet(value);
                    break;
                case enum_UnitsType_PSIPerFoot:
                    value= PaPerMetertoPsiPerFoot(value);
                    break;
                case enum_UnitsType_FeetPerMinute:
                    value= FPMMetricToFPMEnglish(value);
                    break;
                case enum_UnitsType_Density:
                    value= KgPerCuMtoLbPerCuFt(value);
                    break;
                case enum_UnitsType_SpecVol:
                    value= Volumecumperkgcuftperlb(value);
                    break;
                case enum_UnitsType_Grains:
                    value= GramstoGrains(value);
                    break;
                case enum_UnitsType_BaroPressure:
                    value= Kgcm2toPsi(value);
                    break;
                case enum_UnitsType_HeatingValue:
                    value= HeatingValueMetrictoEnglish(value);
                    break;
                case enum_UnitsType_LbtoKg:
                    value= KgstoLbs(value);
                    break;
                case enum_UnitsType_BTUhSqFt:
                    value=WattSqMtoBTUhSqFt(value);
                    break;
                // Has no matching case in convertOutput. Multiplying by m_metric_satpressure turns
                // an entered 1000 into 145.
                case enum_UnitsType_SatPressure:
                    value=PascaltoPsi(value);
                    break;
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * Pure arithmetic with no checks on its input, like the helpers after it. 5.08 gives 2.
     */
    public static double CentimtoInch(double value)
    {
        return value/m_metric_centim;
    }

    public static double MillimtoInch(double value)
    {
        return  value/m_metric_millim;
    }

    public static double MeterToFoot(double value)
    {
        return value*m_metric_meter;
    }

    public static double SqMtoSqFt(double value)
    {
        return  value*m_metric_sqmeter;
    }

    public static double CubicMtoCubicFt(double value)
    {
        return  value*m_metric_cumeter;
    }

    /**
     * Scales before adding the offset. Adding first, as (value + 32) * 1.8, would turn 100 into
     * 237.6 rather than 212.
     */
    public static double CelsiustoFahr(double value)
    {
        return  value*m_metric_temp_denom + m_metric_temp_num;
    }

    public static double CFMtoLs(double value)
    {
        return  value/ m_metric_cfm;
    }

    public static double InWgtoPascal(double value)
    {
        return  value* m_metric_pressure;
    }

    public static double BTUhtoWatt(double value)
    {
        return  value/ m_metric_watt;
    }

    public static double CFMPerSqFttoLPerSPerSqM(double value)
    {
        return  value/ m_metric_cfmpersqArea;
    }

    /**
     * Multiplies by m_metric_kgcm2pressure, so 1 gives 14.223343306791. PsitoKgcm2 divides that
     * factor back out.
     */
    public static double Kgcm2toPsi(double value)
    {
        return value*m_metric_kgcm2pressure;
    }

    public static double PsitoKgcm2(double value)
    {
        return value/m_metric_kgcm2pressure;
    }

    public static double MWGtoPSI(double value)
    {
        return value/m_metric_psitomwg;
    }

    public static double PSItoMWG(double value)
    {
        return value*m_metric_psitomwg;
    }

    public static double LstoCFM(double value)
    {
        return  value* m_metric_cfm;
    }

    public static double FootToMeter(double value)
    {
        return value/ m_metric_meter;
    }

    public static double InchtoCentim(double value)
    {
        return  value* m_metric_centim;
    }

    public static double InchtoMillim(double value)
    {
        return  value *m_metric_millim;
    }

    /**
     * Applies the scale only: 10 becomes 18, whereas CelsiustoFahr(10) would give 50.
     */
    public static double CelsiusToFahrTempDiff(double value)
    {
        return  value* m_metric_temp_denom;
    }

    public static double LsFactorToGPMFactor(double value)
    {
        return  value* m_metric_gpmfactor;
    }

    public static double LbPerCuFttoKgPerCuM(double value)
    {
        return value/m_metric_density;
    }

    public static double KgPerCuMtoLbPerCuFt(double value)
    {
        return value*m_metric_density;
    }

    /**
     * Reuses m_metric_density instead of a factor of its own. It multiplies where
     * LbPerCuFttoKgPerCuM divides, so 16 gives 1.
     */
    public static double Volumecuftperlbtocumperkg(double value)
    {
        return value*m_metric_density;
    }

    public static double Volumecumperkgcuftperlb(double value)
    {
        return value/m_metric_density;
    }

    /**
     * The two friction-loss types use separate factors. An input of 100 gives 0.4016 here, while
     * PascalPerMetertoInWgPer100Feet(100) gives 12.2309.
     */
    public static double PascalPer30MetertoInWgPer100Feet(double value)
    {
        return value*m_metric_DuctFrictLoss;
    }

    public static double InWgPer100FeettoPascalPer30Meter(double value)
    {
        return value/m_metric_DuctFrictLoss;
    }

    public static double InWgPer100FeettoPascalPerMeter(double value)
    {
        return value/m_metric_DuctFrictLossUnit;
    }

    public static double PascalPerMetertoInWgPer100Feet(double value)
    {
        return value*m_metric_DuctFrictLossUnit;
    }

    public static double FahrToCelsiusTempDiff(double value)
    {
        return  value/ m_metric_temp_denom;
    }

    public static double GPMFactorToLsFactor(double value)
    {
        return  value/ m_metric_gpmfactor;
    }

    /**
     * Subtracts the offset before dividing, so 32 gives 0 and 212 gives 100.
     */
    public static double FahrtoCelsius(double value)
    {
        return  (value - m_metric_temp_num)/m_metric_temp_denom;
    }

    public static double PaPerMetertoPsiPerFoot(double value)
    {
        return  value/m_metric_PsiPerFoot;
    }

    public static double PsiPerFoottoPaPerMeter(double value)
    {
        return  value*m_metric_PsiPerFoot;
    }

    public static double EnthalpyBTUlbtoKjKg(double value)
    {
        return  value/m_metric_enthalpy;
    }

    public static double EnthalpyKjKgtoBTUlb(double value)
    {
        return value*m_metric_enthalpy;
    }

    public static double EntropyBTUlbFtoKjKgK(double value)
    {
        return value/m_metric_entropy;
    }

    public static double EntropyKjKgKtoBTUlbF(double value)
    {
        return value*m_metric_entropy;
    }

    /**
     * Scales as EnthalpyBTUlbtoKjKg does, then subtracts the offset. An input of 10 gives about
     * 23.26 - 17.84 = 5.42.
     */
    public static double EnthalpyPsychOnly_English(double value)
    {
        return (value/m_metric_enthalpy)-m_metric_enthalpySub;
    }

    public static double EnthalpyPsychOnly_Metric(double value)
    {
        return (value+m_metric_enthalpySub)*m_metric_enthalpy;
    }

    public static double Viscositylbftstokgms(double value)
    {
        return value*m_metric_viscosity;
    }

    public static double HeatingValueEnglishtoMetric(double value)
    {
        return  value/m_metric_heatingValue;
    }

    public static double HeatingValueMetrictoEnglish(double value)
    {
        return  value*m_metric_heatingValue;
    }

    public static double GramstoGrains(double value)
    {
        return  value/m_metric_grains;
    }

    public static double GrainstoGrams(double value)
    {
        return  value*m_metric_grains;
    }

    /**
     * Repeats the FahrtoCelsius arithmetic inline, then adds m_metric_kelvin, so 32 gives 273.15
     * and 212 gives 373.15.
     */
    public static double FahrtoKelvin(double value)
    {
        final double temp =  (value - m_metric_temp_num)/m_metric_temp_denom;
        return  temp+m_metric_kelvin;
    }

    public static double KelvintoFahr(double value)
    {
        // Undoes FahrtoKelvin step by step.
        final double temp =  value - m_metric_kelvin;
        return  (temp*m_metric_temp_denom) + m_metric_temp_num;
    }

    /**
     * Divides by m_metric_meterpersecond, so 196.8 gives 1 and 393.6 gives 2.
     * FPMMetricToFPMEnglish multiplies back.
     */
    public static double FPMEnglishToFPMMetric(double value)
    {
        return  value/m_metric_meterpersecond;
    }

    public static double FPMMetricToFPMEnglish(double value)
    {
        return  value*m_metric_meterpersecond;
    }

    public static double Viscositykgmstolbfts(double value)
    {
        return value/m_metric_viscosity;
    }

    /**
     * Multiplies by m_metric_LbtoKg, so 10 gives 4.5359237. KgstoLbs divides by the same factor.
     */
    public static double LbstoKgs(double value)
    {
        return value*m_metric_LbtoKg;
    }

    public static double KgstoLbs(double value)
    {
        return value/m_metric_LbtoKg;
    }

    /**
     * Divides by m_metric_sqmeter, so 10.764961 gives 1. SqMtoSqFt multiplies back.
     */
    public static double SqFttoSqM(double value)
    {
        return  value/m_metric_sqmeter;
    }

    public static double CubicFttoCubicM(double value)
    {
        return  value/m_metric_cumeter;
    }

    public static double LPerSPerSqMtoCFMPerSqFt(double value)
    {
        return value*m_metric_cfmpersqArea;
    }

    /**
     * Multiplies by m_metric_watt, so 1000 gives 3412.9. BTUhtoWatt divides by the same factor.
     */
    public static double WatttoBTUh(double value)
    {
        return value*m_metric_watt;
    }

    public static double WattSqMtoBTUhSqFt(double value)
    {
        return value/m_metric_btuhpersqft;
    }

    public static double BTUhSqFttoWattSqM(double value)
    {
        return value*m_metric_btuhpersqft;
    }

    /**
     * Divides by m_metric_pressure, so 500 gives 2. InWgtoPascal multiplies back.
     */
    public static double PascaltoInWg(double value)
    {
        return value/m_metric_pressure;
    }

    /**
     * Multiplies by m_metric_satpressure. PsitoPascal divides by it, so 145 returns to 1000.
     */
    public static double PascaltoPsi(double value)
    {
        return value*m_metric_satpressure;
    }

    public static double PsitoPascal(double value)
    {
        return value/m_metric_satpressure;
    }
}
