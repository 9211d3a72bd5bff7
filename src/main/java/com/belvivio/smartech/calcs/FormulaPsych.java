/*
 * Computes moist-air properties from two known ones. A caller sets Param1Type/Param1Value,
 * Param2Type/Param2Value, m_BaroPressure, m_MinTemp, m_MaxTemp and m_HighAccuracy, then calls
 * Combinations(). That method picks a branch by the type pair and writes the dry bulb, wet bulb,
 * dew point, humidity ratio, relative humidity, vapour pressure, enthalpy and volume fields. The
 * branches build on the p-prefixed helpers for saturation pressure, humidity ratio, dew point,
 * enthalpy and volume. Where no inversion is written out, a branch steps a temperature upward
 * until a helper's output lands within a tolerance of the given value.
 */
package com.belvivio.smartech.calcs;

public class FormulaPsych {

    /**
     * Offset added to a Fahrenheit temperature before calling pSaturationPressure, which expects
     * an absolute temperature. pWetBulbTemperature, pHumidityFactor and pVolume add 460 instead.
     */
    private static final float kFahrenheittoRankine = 459.67f;
    /**
     * Read only by pHumidityFactor. There it multiplies the barometric pressure, or is used alone
     * when that pressure is not positive.
     */
    private static final float kAbsolutePressure = 14.7f;
    /**
     * Upper limit of the loops in Combinations that search for a dry bulb; m_MaxTemp does not
     * bound them. A search that finds no match ends on the first step past this value.
     */
    private static final float maxTemp1 = 400f;
    /**
     * Step for the wet-bulb searches: 1 degree normally, 0.1 when m_HighAccuracy is set. The
     * dry-bulb searches in Combinations use their own fixed steps of 1 or 0.1 instead.
     */
    private static final float maxTempStepValue = 1f;
    private static final float minTempStepValue = 0.1f;

    /**
     * Type codes of the two inputs, read only by Combinations. Going by how each branch uses the
     * value: 0 dry bulb, 1 humidity ratio, 2 relative humidity in percent, 3 wet bulb, 4 vapour
     * pressure, 5 enthalpy, 6 specific volume, 7 dew point. Every handled pair has the lower code
     * in Param1Type, so a reversed or uncovered pair makes Combinations return false.
     */
    int Param1Type;
    int Param2Type;
    /**
     * Values of the two inputs. Combinations may overwrite Param2Value: a wet bulb or dew point
     * above the dry bulb is lowered to equal it.
     */
    float Param1Value;
    float Param2Value;

    /**
     * Selects the 0.1 wet-bulb step instead of 1. This gives ten times as many steps over the same
     * range, but lands closer to the target.
     */
    boolean m_HighAccuracy;
    /**
     * Starting temperature for every search in Combinations. It is used only when it is below
     * m_MaxTemp; otherwise the searches start at 32. The shown code reads m_MaxTemp for nothing
     * but that check.
     */
    float m_MinTemp;
    float m_MaxTemp;
    float m_TempStepValue;


    /**
     * Humidity ratio scaled by 7000. For example, a ratio of 0.01 is stored as 70.
     */
    float m_HumidityRatioGrains;
    /**
     * Barometric pressure, in the same units as the vapour pressures. Combinations divides by it
     * in every relative-humidity conversion and in the volume relations, so it must be non-zero
     * before the call.
     */
    float m_BaroPressure;


    /**
     * After Combinations() succeeds this holds the vapour partial pressure. Every branch stores
     * either the given vapour pressure or the saturation pressure at the dry bulb multiplied by
     * relative humidity.
     */
    float m_VaporPressure;
    /**
     * Results of Combinations. A branch copies its two inputs back here (after clamping, with
     * relative humidity divided by 100) and computes the others. Fields a branch does not write
     * keep whatever they held before the call.
     */
    float m_DryBulb;
    float m_WetBulb;
    float m_DewPoint;
    float m_CFM;

    /**
     * Humidity ratio is mass of water per mass of dry air. Relative humidity is stored as a
     * fraction, not a percent.
     */
    float m_HumidityRatio;
    float m_RelativeHumidity;

    /**
     * Filled by pEnthalpy and pVolume, or with the given value when that property was one of the
     * inputs.
     */
    float m_Enthalpy;
    float m_Volume;


    // peSaturation Pressure
    public float pSaturationPressure(float dsTempRK) {
        double rv1;
        // Returns the saturation vapour pressure for an absolute temperature. Two correlations
        // split at 491: each yields the natural log of the pressure, which is then exponentiated.
        // Example: 30 F plus 459.67 gives 489.67, which takes the first set of coefficients; 32 F
        // gives 491.67, which takes the second.
        if (dsTempRK <= 491f) {
            rv1 = -10214.165f / dsTempRK + -4.893503f + -0.0053765792f * dsTempRK
                    + Math.pow(dsTempRK, 2) * 1.9202377e-7
                    + Math.pow(dsTempRK, 3) * 3.557583116986507e-10
                    + Math.pow(dsTempRK, 4) * -9.034469000820597e-14
                    + Math.log(dsTempRK) * 4.163501739501953;
        } else {
            rv1 = -10440.397f / dsTempRK + -11.294649f + -0.027022354f * dsTempRK
                    + Math.pow(dsTempRK, 2) * 1.2890360267192591e-5
                    + Math.pow(dsTempRK, 3) * -2.4780679730440625e-9
                    + Math.log(dsTempRK) * 6.545967102050781;
        }

        // The log is cast to float before Math.exp, so the result carries float rounding even
        // though the sums run in double.
        rv1 = Math.exp((float) rv1);

        return (float) rv1;
    }

    //  peHumidity Ratio Temperature
    public float pHumidityRatioPTT(float baroPressure, float saturationPressure, float dryBulb, float wetBulb) {
        // Humidity ratio implied by a wet-bulb reading. It starts from the saturated ratio at the
        // wet bulb, taken from saturationPressure, which callers compute at the wet-bulb
        // temperature, and corrects it for the wet-bulb depression. When dryBulb equals wetBulb,
        // the denominator 1093 + 0.444t − t equals the numerator factor 1093 − 0.556t and the
        // depression term is zero. The result is then exactly the saturated ratio; a larger
        // depression lowers it.
        return (pHumidityRatioPP(baroPressure, saturationPressure) * (1093f - 0.556f * wetBulb) -
                0.24f * (dryBulb - wetBulb)) / (1093f + 0.444f * dryBulb - wetBulb);
    }

    // peDew Point Temperature
    public float pDewPoint(float vp) {
        double rv;

        // A vapour pressure of exactly zero returns 0 early, since the log of zero is negative
        // infinity. A negative one reaches Math.log and gives NaN.
        if (vp == 0) return 0;
        float lnVp = (float) Math.log(vp);
        // Dew point as a cubic in ln(vp) plus a power term in vp itself. lnVp is held as a float,
        // so the log is rounded to float before the polynomial is summed in double.
        rv = 33.193f * lnVp + 100.45f + 2.319f * Math.pow(lnVp, 2) + 0.17f * Math.pow(lnVp, 3) + 1.20063f * Math.pow(vp, 0.1984);
        return (float) rv;
    }

    /**
     * Finds a wet bulb for a dry bulb and humidity ratio by stepping upward from 32 until
     * pHumidityRatioPTT first exceeds the target. The step is added after each evaluation, so the
     * value returned is one step past the temperature that crossed. At step 1, if 50 is the first
     * wet bulb to exceed the target, 51 is returned. Combinations calls this inside its own
     * dry-bulb loops, so each outer step runs a full inner search.
     */
    public float pWetBulbTemperature(float baroPressure, float dryBulb, float humidityRatio) {
        float humidityRatioCopy = 0.0f;
        float newWetBulb = 32.0f;
        float wetBulbTempStepValue = m_HighAccuracy ? minTempStepValue : maxTempStepValue;

        // The tracked ratio starts at 0, so the loop runs at least once for any target of 0 or
        // more. A negative target skips the loop and returns 32. Because the test is <=, a ratio
        // exactly equal to the target keeps stepping.
        while (humidityRatioCopy <= humidityRatio) {
            humidityRatioCopy = pHumidityRatioPTT(
                    baroPressure,
                    pSaturationPressure(460f + newWetBulb), dryBulb, newWetBulb);
            newWetBulb += wetBulbTempStepValue;
        }
        return newWetBulb;
    }

    /**
     * Returns 1 minus a correction that grows with humidity ratio and temperature. ai scales the
     * ratio by an exponential of the absolute temperature, with one coefficient pair below 32 and
     * another from 32 up. The correction is 0.378·ai divided by baroPressure·kAbsolutePressure. A
     * zero ratio gives exactly 1. When baroPressure is 0 or negative, kAbsolutePressure alone is
     * the divisor, so this never divides by zero.
     */
    public float pHumidityFactor(float dryBulb, float humidityRatio, float baroPressure) {
        // absolute temperature (Rankine)
        float absTemp = 460f + dryBulb;
        float ai;

        if (dryBulb < 32) {
            ai = (float) (humidityRatio * 4.933E8f * Math.exp(-11040f / absTemp));
        } else {
            ai = (float) (humidityRatio * 2.4074E7f * Math.exp(-9548f / absTemp));
        }
        return 1.0f - (baroPressure > 0
                ? ai * 0.378f / (baroPressure * kAbsolutePressure)
                : ai * 0.378f / kAbsolutePressure);
    }


    // this is a basic program, not all combinations are covered
    // make sure that all the unknown fields are calculated
    public boolean Combinations() {
        // Solves for all properties from the two inputs named by the type fields. Branches are
        // tested in order; the matching one writes its results and returns true. Several
        // temperatures are found by forward search from i rather than by inversion, so the results
        // carry the search step as error, and run time grows with the distance from the start
        // temperature. The one-letter float locals are reused with different meanings in each
        // branch.
        float i, j, k, m, n, iDryBulb, iSaturationPressure, iHumidityRatio;

        i = m_MinTemp;
        // Minimum Temp. should be less than Max Temp, otherwise start at 32
        if (!(i < m_MaxTemp))
            i = 32.0f;

        // Step for the wet-bulb searches that end most branches. The dry-bulb searches use their
        // own fixed step.
        float iTempStepValue = m_HighAccuracy ? minTempStepValue : maxTempStepValue;


        //<<<<<<<<<<<<<<<< gDbb and gWbb >>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 3) {
            // Is Wet Bulb Temp > Dry Bulb? Then put same temps. in both
            if (Param2Value > Param1Value) {
                // The clamp writes into Param2Value itself, so after the call that field holds the
                // clamped wet bulb.
                Param2Value = Param1Value;
            }
            // Saturation pressure at the dry bulb and at the wet bulb. The first gives the
            // saturated ratio, the second feeds the wet-bulb formula for the actual ratio.
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pSaturationPressure(Param2Value + kFahrenheittoRankine);
            iHumidityRatio = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
            m_HumidityRatio = pHumidityRatioPTT(m_BaroPressure, j, Param1Value, Param2Value);

            // pHumidityRatioPP returns 0 when the two pressures are equal. This guard skips the
            // divide in that case.
            if (iHumidityRatio == 0)
                m_RelativeHumidity = 0;
            else {
                // iHumidityRatio now holds the degree of saturation: the actual ratio over the
                // saturated one.
                iHumidityRatio = m_HumidityRatio / iHumidityRatio;
                // Turns degree of saturation mu into relative humidity as mu / (1 − (1 −
                // mu)·ps/p). mu = 1 gives 1 and mu = 0 gives 0; in between the result is slightly
                // above mu. Example: mu 0.5 with ps/p 0.02 gives 0.5/0.99 ≈ 0.505. Every branch
                // below repeats this conversion.
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            m_HumidityRatioGrains = 7000 * m_HumidityRatio;
            // From here iSaturationPressure is the vapour partial pressure, which is what
            // m_VaporPressure stores and what pDewPoint expects.
            iSaturationPressure *= m_RelativeHumidity;

            m_VaporPressure = iSaturationPressure;
            m_DewPoint = pDewPoint(iSaturationPressure);
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio);
            m_Volume = pVolume(Param1Value, m_HumidityRatio, m_BaroPressure);

            m_DryBulb = Param1Value;
            m_WetBulb = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<< gDbb and gHr >>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 1) {
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

            // A given ratio of exactly 0 sets relative humidity to 0 directly instead of dividing.
            if (Param2Value == 0) {
                m_RelativeHumidity = 0;
            } else {
                iHumidityRatio = Param2Value / j;
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            iSaturationPressure *= m_RelativeHumidity;
            m_VaporPressure = iSaturationPressure;
            m_DewPoint = pDewPoint(iSaturationPressure);

            // Wet-bulb search: a candidate wet bulb steps up from i until the ratio it implies at
            // this dry bulb reaches the given one, or until it passes the dry bulb. If the target
            // is never reached, the loop ends on the first value above the dry bulb; a dry bulb of
            // 70 with step 1 from 32 stops at 71. The result is never below the start temperature.
            do {
                j = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, j, Param1Value, i) >= Param2Value)
                    break;

                i += iTempStepValue; // Increase the wet bulb temperature
                if (i > Param1Value) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_HumidityRatio = Param2Value;
            m_HumidityRatioGrains = 7000 * m_HumidityRatio;
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio);
            m_Volume = pVolume(Param1Value, Param2Value, m_BaroPressure);

            m_DryBulb = Param1Value;
            return true;
        }


        ////<<<<<<<<<<<<< gDbb and gRH >>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 2) {
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            // Relative humidity arrives in percent. A saturation pressure of 0.5 at 50 gives a
            // vapour pressure of 0.25.
            float iVaporP = iSaturationPressure * Param2Value / 100;
            m_VaporPressure = iVaporP;

            // With the partial pressure known, the humidity ratio follows directly, and no
            // degree-of-saturation conversion is needed in this branch.
            m_HumidityRatio = pHumidityRatioPP(m_BaroPressure, iVaporP);
            j = m_HumidityRatio;
            m_HumidityRatioGrains = 7000 * j;
            m_DewPoint = pDewPoint(iVaporP);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, Param1Value, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue; // Increase the wet bulb temperature
                if (i > Param1Value) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio); // enthalpy
            m_Volume = pVolume(Param1Value, m_HumidityRatio, m_BaroPressure);

            // Stored as a fraction; 50 becomes 0.5.
            m_RelativeHumidity = Param2Value / 100;
            m_DryBulb = Param1Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<< gDbb and gVp >>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 4) {
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
            // The ratio comes straight from the given vapour pressure. j, the saturated ratio, is
            // used only to derive relative humidity.
            m_HumidityRatio = pHumidityRatioPP(m_BaroPressure, Param2Value);
            m_HumidityRatioGrains = 7000 * m_HumidityRatio;

            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                iHumidityRatio = m_HumidityRatio / j;
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, Param1Value, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > Param1Value) break;
            } while (true);

            m_WetBulb = i;
            // Dew point is taken directly from the given vapour pressure.
            m_DewPoint = pDewPoint(Param2Value);
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio);
            m_Volume = pVolume(Param1Value, m_HumidityRatio, m_BaroPressure);

            m_DryBulb = Param1Value;
            m_VaporPressure = Param2Value;
            return true;
        }

        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< gDbb and gh >>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 5) {
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

            //h=enthalpy=1061Ww+0.444Dbb, +0.24Dbb  ==> Ww=(h-0.24Dbb)/(1061+0.444Dbb)
            n = (Param2Value - 0.24f * Param1Value) / (1061f + 0.444f * Param1Value);
            // Example: a dry bulb of 70 and an enthalpy of 28 give (28 − 16.8) / (1061 + 31.08) ≈
            // 0.01026.
            m_HumidityRatio = n;
            m_HumidityRatioGrains = 7000 * n;

            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                iHumidityRatio = n / j;
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            // Vapour pressure is the saturation pressure at the dry bulb scaled by relative
            // humidity. The dew point is later derived from it.
            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                j = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, j, Param1Value, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > Param1Value) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Volume = pVolume(Param1Value, m_HumidityRatio, m_BaroPressure);

            m_DryBulb = Param1Value;
            // The given enthalpy is stored as is, not recomputed by pEnthalpy from the derived
            // ratio.
            m_Enthalpy = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<<gDbb & gVol>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 6) {
            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
            // Solves v = T·0.3704·(1 + 1.6078·W)/p for W, with T the dry bulb plus
            // kFahrenheittoRankine. pVolume itself uses 460 and 0.370048.
            m_HumidityRatio = (Param2Value / ((Param1Value + kFahrenheittoRankine) * 0.3704f / m_BaroPressure) - 1) / 1.6078f;
            m_HumidityRatioGrains = 7000 * m_HumidityRatio;

            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                iHumidityRatio = m_HumidityRatio / j;
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                j = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, j, Param1Value, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > Param1Value) break;
            } while (true);

            m_WetBulb = i;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio);

            m_Volume = Param2Value;
            m_DryBulb = Param1Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<< gDbb & gDpb >>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 0 && Param2Type == 7) {
            // Is Dew Point Temp > Dry Bulb? Then put same temps. in both
            if (Param2Value > Param1Value) {
                Param2Value = Param1Value;
            }

            iSaturationPressure = pSaturationPressure(Param1Value + kFahrenheittoRankine);
            j = pSaturationPressure(Param2Value + kFahrenheittoRankine);
            // Despite the names, both hold humidity ratios: saturated at the dry bulb and
            // saturated at the dew point. Air at its dew point is saturated, so iVp2 is the actual
            // ratio.
            float iVp1 = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
            float iVp2 = pHumidityRatioPP(m_BaroPressure, j);

            if (iVp1 == 0)
                m_RelativeHumidity = 0;
            else {
                iHumidityRatio = iVp2 / iVp1;
                m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
            }

            m_HumidityRatio = iVp2;
            m_HumidityRatioGrains = 7000 * iVp2;

            iSaturationPressure *= m_RelativeHumidity;
            m_VaporPressure = iSaturationPressure;

            do {
                j = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, j, Param1Value, i) >= iVp2)
                    break;

                i += iTempStepValue;
                if (i > Param1Value) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(Param1Value, m_HumidityRatio);
            m_Volume = pVolume(Param1Value, m_HumidityRatio, m_BaroPressure);

            m_DryBulb = Param1Value;
            m_DewPoint = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<< gHr and gRH >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 1 && Param2Type == 2) {
            // Set to 0 so the variable has a value even when the loop body never runs, which
            // happens when the start is above maxTemp1.
            iSaturationPressure = 0;
            // search the dry bulb temperature
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

                if (j == 0) {
                    m_RelativeHumidity = 0;
                } else {
                    iHumidityRatio = Param1Value / j;
                    m_RelativeHumidity = iHumidityRatio / (1 - (1 - iHumidityRatio) * (iSaturationPressure / m_BaroPressure));
                }

                if (Math.abs(m_RelativeHumidity - Param2Value / 100) <= (Param2Value / 100) * .055)
                    break;
            }

            m_DryBulb = iDryBulb;
            // Order matters here: vapour pressure uses the relative humidity computed at the found
            // dry bulb, and the next line then replaces it with the target fraction.
            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_RelativeHumidity = Param2Value / 100;
            m_HumidityRatio = Param1Value;

            // The same wet-bulb search as above, bounded by the dry bulb just found.
            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);


            m_WetBulb = i;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Enthalpy = pEnthalpy(m_DryBulb, Param1Value);
            m_Volume = pVolume(m_DryBulb, Param1Value, m_BaroPressure);

            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gHr and gWbb >>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 1 && Param2Type == 3) {
            // Saturation pressure at the given wet bulb is fixed, so only the dry bulb varies in
            // the loop.
            iSaturationPressure = pSaturationPressure(Param2Value + kFahrenheittoRankine);
            // Steps i itself by 0.1 until the wet-bulb formula's ratio is within 0.5% of the given
            // ratio. No wet-bulb search follows, and the given wet bulb is stored. A given ratio
            // of 0 makes the tolerance 0, so only an exact float match stops the loop.
            for (; i <= maxTemp1; i += 0.1) {
                j = pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, i, Param2Value);

                if (Math.abs(j - Param1Value) <= (Param1Value) * .005)
                    break;
            }

            m_DryBulb = i;
            iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
            j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

            if (j == 0) {
                m_RelativeHumidity = 0;
            } else {
                j = Param1Value / j;
                m_RelativeHumidity = j / (1 - (1 - j) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Enthalpy = pEnthalpy(m_DryBulb, Param1Value);
            m_Volume = pVolume(m_DryBulb, Param1Value, m_BaroPressure);

            m_HumidityRatio = Param1Value;
            m_WetBulb = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<< gHr and gVp >>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 1 && Param2Type == 4) {
            // n depends only on the inputs and gets the same value at every step. The loop stops
            // at the first dry bulb where relative humidity is at most 1 and the saturated ratio
            // times that relative humidity is within 2.5% of the given ratio.
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                n = pHumidityRatioPP(m_BaroPressure, Param2Value);

                if (j == 0) {
                    m_RelativeHumidity = 0;
                } else {
                    k = n / j;
                    m_RelativeHumidity = k / (1 - (1 - k) * (iSaturationPressure / m_BaroPressure));
                }

                if (m_RelativeHumidity <= 1 && Math.abs(j * m_RelativeHumidity - Param1Value) <= (Param1Value) * .025)
                    break;
            }

            m_DryBulb = iDryBulb;
            // Dew point comes straight from the given vapour pressure.
            m_DewPoint = pDewPoint(Param2Value);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= Param1Value)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);


            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(m_DryBulb, Param1Value);
            m_Volume = pVolume(m_DryBulb, Param1Value, m_BaroPressure);

            m_HumidityRatio = Param1Value;
            m_VaporPressure = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<< gHr and gh >>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 1 && Param2Type == 5) {
            // Zeroed so that both hold a value even if the loop body never runs.
            iSaturationPressure = 0;
            j = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                // Ratio implied by the given enthalpy at this candidate dry bulb, using the same
                // inversion as the dry-bulb-and-enthalpy branch. The loop stops when it is within
                // 0.5% of the given ratio.
                n = (Param2Value - 0.24f * iDryBulb) / (1061f + 0.444f * iDryBulb);

                if (Math.abs(n - Param1Value) <= (Param1Value) * .005)
                    break;
            }

            m_DryBulb = iDryBulb;

            // j and iSaturationPressure still hold the values from the last candidate evaluated,
            // which is the found dry bulb when the loop broke.
            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                k = Param1Value / j;
                m_RelativeHumidity = k / (1 - (1 - k) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_DewPoint = pDewPoint(m_VaporPressure);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= Param1Value)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);


            m_WetBulb = i;
            m_Volume = pVolume(m_DryBulb, Param1Value, m_BaroPressure);

            m_HumidityRatio = Param1Value;
            m_Enthalpy = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gHr and gVol >>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 1 && Param2Type == 6) {
            iSaturationPressure = 0;
            m = 0;
            // In this loop j holds the absolute dry bulb, not a humidity ratio, and m holds the
            // saturated ratio.
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                j = iDryBulb + kFahrenheittoRankine;
                iSaturationPressure = pSaturationPressure(j);// ps
                m = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                n = ((Param2Value * m_BaroPressure) / (0.3704f * j) - 1) / 1.6078f;
                // The tolerance is 2.5% of the given ratio; a ratio of 0.01 allows 0.00025. A
                // ratio of exactly 0 uses 0.05 instead, so the loop can still stop.
                float new_delta = 0.025f * Param1Value;

                if (Param1Value == 0) {
                    new_delta = 0.05f;
                }

                if (Math.abs(n - Param1Value) <= new_delta)
                    break;
            }

            m_DryBulb = iDryBulb;

            if (m == 0)
                m_RelativeHumidity = 0;
            else {
                k = Param1Value / m;
                m_RelativeHumidity = k / (1 - (1 - k) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_DewPoint = pDewPoint(m_VaporPressure);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= Param1Value)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);


            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(m_DryBulb, Param1Value);

            m_HumidityRatio = Param1Value;
            m_Volume = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<<<<<< gRH and gWbb >>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 2 && Param2Type == 3) {
            // Zeroed so that m_HumidityRatio has a value if the loop body never runs.
            k = 0;
            // Steps i itself by 0.1. At each step, k is the ratio implied by the given wet bulb at
            // that dry bulb. The loop stops when the relative humidity k yields is within 2% of
            // the target. The saturation pressure at the wet bulb, m, is the same at every step.
            for (; i <= maxTemp1; i += 0.1) {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                m = pSaturationPressure(Param2Value + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                k = pHumidityRatioPTT(m_BaroPressure, m, i, Param2Value);

                if (j == 0)
                    m_RelativeHumidity = 0;
                else {
                    m_RelativeHumidity = k / j;
                    m_RelativeHumidity = m_RelativeHumidity / (1 - (1 - m_RelativeHumidity) * (iSaturationPressure / m_BaroPressure));
                }

                // A 40% target is 0.4, so the loop accepts values within 0.008 of it.
                if (Math.abs(m_RelativeHumidity - Param1Value / 100) <= (Param1Value / 100) * .02)
                    break;
            }

            m_DryBulb = i;
            iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
            m_HumidityRatio = k;

            // m_RelativeHumidity still holds the computed value from the last step, so the vapour
            // pressure follows the found state. The target fraction replaces it two lines later.
            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_RelativeHumidity = Param1Value / 100;
            m_WetBulb = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<< gRH and gVp >>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 2 && Param2Type == 4) {
            // k, the ratio from the given vapour pressure, is the same at every step; only the
            // saturated ratio j changes with the whole-degree dry bulb.
            k = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                k = pHumidityRatioPP(m_BaroPressure, Param2Value);

                if (j == 0)
                    m_RelativeHumidity = 0;
                else {
                    m_RelativeHumidity = k / j;
                    m_RelativeHumidity = m_RelativeHumidity / (1 - (1 - m_RelativeHumidity) * (iSaturationPressure / m_BaroPressure));
                }

                if (Math.abs(m_RelativeHumidity - Param1Value / 100) <= (Param1Value / 100) * .02)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = k;
            m_DewPoint = pDewPoint(Param2Value);
            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_RelativeHumidity = Param1Value / 100;
            m_VaporPressure = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<< gRH and gh >>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 2 && Param2Type == 5) {
            // At each 0.1 step the given enthalpy is turned into a ratio at that dry bulb, then
            // into relative humidity. The loop stops within 1% of the target.
            n = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                n = (Param2Value - 0.24f * iDryBulb) / (1061f + 0.444f * iDryBulb);

                if (j == 0)
                    m_RelativeHumidity = 0;
                else {
                    m_RelativeHumidity = n / j;
                    m_RelativeHumidity = m_RelativeHumidity / (1 - (1 - m_RelativeHumidity) * (iSaturationPressure / m_BaroPressure));
                }

                if (Math.abs(m_RelativeHumidity - Param1Value / 100) <= (Param1Value / 100) * .01)
                    break;
            }

            m_DryBulb = iDryBulb;
            // m is the saturation pressure at the found dry bulb. Further down, vapour pressure is
            // m times the target percent over 100, not times the computed relative humidity.
            m = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = n;

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_VaporPressure = m * Param1Value / 100;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_RelativeHumidity = Param1Value / 100;
            m_Enthalpy = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gRH and gVol >>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 2 && Param2Type == 6) {
            // Same pattern as the enthalpy branch, with the ratio taken from the given volume at
            // each candidate and a 2.5% tolerance on relative humidity.
            n = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                j = iDryBulb + kFahrenheittoRankine;
                iSaturationPressure = pSaturationPressure(j);
                m = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

                n = ((Param2Value * m_BaroPressure) / (0.3704f * j) - 1) / 1.6078f;
                if (m == 0)
                    m_RelativeHumidity = 0;
                else {
                    m_RelativeHumidity = n / m;
                    m_RelativeHumidity = m_RelativeHumidity / (1 - (1 - m_RelativeHumidity) * (iSaturationPressure / m_BaroPressure));
                }

                if (Math.abs(m_RelativeHumidity - Param1Value / 100) <= (Param1Value / 100) * .025)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = n;

            m_VaporPressure = m_RelativeHumidity * iSaturationPressure;
            m_DewPoint = pDewPoint(m_VaporPressure);

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);

            m_RelativeHumidity = Param1Value / 100;
            m_Volume = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<< gRH and gDpb >>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 2 && Param2Type == 7) {
            // The saturation pressure and ratio at the dew point (m and k) are the same at every
            // step; only the dry bulb moves. The loop stops within 1% of the target relative
            // humidity.
            k = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                m = pSaturationPressure(Param2Value + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                k = pHumidityRatioPP(m_BaroPressure, m);

                if (j == 0)
                    m_RelativeHumidity = 0;
                else {
                    m_RelativeHumidity = k / j;
                    m_RelativeHumidity = m_RelativeHumidity / (1 - (1 - m_RelativeHumidity) * (iSaturationPressure / m_BaroPressure));
                }

                if (Math.abs(m_RelativeHumidity - Param1Value / 100) <= (Param1Value / 100) * .01)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = k;
            // Vapour pressure uses the relative humidity computed at the found dry bulb. The given
            // dew point is stored as is, not recomputed.
            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_RelativeHumidity = Param1Value / 100;
            m_DewPoint = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<< gWbb and gVp >>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 3 && Param2Type == 4) {
            // Whole-degree dry-bulb search. k, fixed by the given vapour pressure, is passed to
            // pWetBulbTemperature at each candidate, and the loop stops when that wet bulb is
            // within 1% of the given one. Each step runs a full inner search from 32. The inner
            // result is one step past its crossing, and that offset enters the comparison.
            j = 0;
            k = 0;
            for (; i <= maxTemp1; i += 1) {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                k = pHumidityRatioPP(m_BaroPressure, Param2Value);
                m = pWetBulbTemperature(m_BaroPressure, i, k);

                if (Math.abs(m - Param1Value) <= (Param1Value) * .01)
                    break;
            }

            m_DryBulb = i;
            iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
            m_HumidityRatio = k;

            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                m = k / j;
                m_RelativeHumidity = m / (1 - (1 - m) * (iSaturationPressure / m_BaroPressure));
            }

            m_Enthalpy = pEnthalpy(m_DryBulb, k);
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_WetBulb = Param1Value;
            m_VaporPressure = Param2Value;
            m_DewPoint = pDewPoint(Param2Value);
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gWbb and gVol >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 3 && Param2Type == 6) {
            // Here m holds the absolute dry bulb and n the ratio from the given volume, which
            // changes with each candidate. Otherwise this matches the previous branch.
            j = 0;
            n = 0;
            for (; i <= maxTemp1; i += 1) {
                m = i + kFahrenheittoRankine;
                iSaturationPressure = pSaturationPressure(m);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);

                n = ((Param2Value * m_BaroPressure) / (0.3704f * m) - 1) / 1.6078f;

                if (Math.abs(pWetBulbTemperature(m_BaroPressure, i, n) - Param1Value) <= (Param1Value) * .01)
                    break;
            }

            m_DryBulb = i;
            iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
            m_HumidityRatio = n;

            if (j == 0)
                m_RelativeHumidity = 0;
            else {
                k = n / j;
                m_RelativeHumidity = k / (1 - (1 - k) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_DewPoint = pDewPoint(m_VaporPressure);
            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);

            m_WetBulb = Param1Value;
            m_Volume = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gWbb and gDpb >>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 3 && Param2Type == 7) {
            // The dry bulb steps by 0.1 and each step runs pWetBulbTemperature, so this loop makes
            // ten times as many inner searches over a given range as the whole-degree branches.
            // The tolerance is 0.5% of the given wet bulb.
            j = 0;
            k = 0;
            for (; i <= maxTemp1; i += 0.1) {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                m = pSaturationPressure(Param2Value + kFahrenheittoRankine);
                j = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                k = pHumidityRatioPP(m_BaroPressure, m);

                if (Math.abs(pWetBulbTemperature(m_BaroPressure, i, k) - Param1Value) <= (Param1Value) * .005)
                    break;
            }

            m_DryBulb = i;
            iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
            m_HumidityRatio = k;
            if (j == 0) {
                m_RelativeHumidity = 0;
            } else {
                n = k / j;
                m_RelativeHumidity = n / (1 - (1 - n) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;
            m_Enthalpy = pEnthalpy(m_DryBulb, k);
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_WetBulb = Param1Value;
            m_DewPoint = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gh and gVol >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 5 && Param2Type == 6) {
            // The loop stops when pEnthalpy at the candidate dry bulb, with the ratio from the
            // given volume, is within 0.5% of the given enthalpy. k is the saturated ratio, used
            // later for relative humidity.
            k = 0;
            n = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                j = iDryBulb + kFahrenheittoRankine;
                iSaturationPressure = pSaturationPressure(j);
                k = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                n = ((Param2Value * m_BaroPressure) / (0.3704f * j) - 1) / 1.6078f;

                if (Math.abs(pEnthalpy(iDryBulb, n) - Param1Value) <= (Param1Value) * .005)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = n;
            if (k == 0) {
                m_RelativeHumidity = 0;
            } else {
                m = n / k;
                m_RelativeHumidity = m / (1 - (1 - m) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_DewPoint = pDewPoint(m_VaporPressure);

            m_Enthalpy = Param1Value;
            m_Volume = Param2Value;
            return true;
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<< gh and gDpb >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 5 && Param2Type == 7) {
            // The dew-point ratio j is the same at every step. The loop matches pEnthalpy at the
            // candidate dry bulb to the given enthalpy within 0.2%.
            j = 0;
            k = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                m = pSaturationPressure(Param2Value + kFahrenheittoRankine);
                k = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                j = pHumidityRatioPP(m_BaroPressure, m);

                if (Math.abs(pEnthalpy(iDryBulb, j) - Param1Value) <= (Param1Value) * .002)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = j;

            if (k == 0) {
                m_RelativeHumidity = 0;
            } else {
                m = j / k;
                m_RelativeHumidity = m / (1 - (1 - m) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_WetBulb = i;
            m_Volume = pVolume(m_DryBulb, m_HumidityRatio, m_BaroPressure);

            m_Enthalpy = Param1Value;
            m_DewPoint = Param2Value;
            return true;
        }


        //<<<<<<<<<<<<<<<<<<<<<<<<<<<< gVol and gDpb >>>>>>>>>>>>>>>>>>>>>>>>>>>>
        if (Param1Type == 6 && Param2Type == 7) {
            // Matches pVolume at the candidate dry bulb and the dew-point ratio to the given
            // volume within 0.1%, the tightest tolerance in this method. A volume of 13.5 must
            // agree within 0.0135.
            j = 0;
            k = 0;
            for (iDryBulb = i; iDryBulb <= maxTemp1; iDryBulb += 0.1) {
                iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
                m = pSaturationPressure(Param2Value + kFahrenheittoRankine);
                k = pHumidityRatioPP(m_BaroPressure, iSaturationPressure);
                j = pHumidityRatioPP(m_BaroPressure, m);

                if (Math.abs(pVolume(iDryBulb, j, m_BaroPressure) - Param1Value) <= (Param1Value) * .001)
                    break;
            }

            m_DryBulb = iDryBulb;
            iSaturationPressure = pSaturationPressure(iDryBulb + kFahrenheittoRankine);
            m_HumidityRatio = j;

            if (k == 0) {
                m_RelativeHumidity = 0;
            } else {
                m = j / k;
                m_RelativeHumidity = m / (1 - (1 - m) * (iSaturationPressure / m_BaroPressure));
            }

            m_VaporPressure = iSaturationPressure * m_RelativeHumidity;

            do {
                iSaturationPressure = pSaturationPressure(i + kFahrenheittoRankine);
                if (pHumidityRatioPTT(m_BaroPressure, iSaturationPressure, m_DryBulb, i) >= m_HumidityRatio)
                    break;

                i += iTempStepValue;
                if (i > m_DryBulb) {
                    break;
                }
            } while (true);

            m_Enthalpy = pEnthalpy(m_DryBulb, m_HumidityRatio);
            m_WetBulb = i;

            m_Volume = Param1Value;
            m_DewPoint = Param2Value;
            return true;
        }

        // Reached for any pair without a branch, such as 3 with 0 or 4 with 5. No field has been
        // written at this point.
        return false;
    }


    /********************************* To do the calcs ************************************/

    // peEnthalpy = 0.24*Dbb + W*(1061 + 0.444*Dbb)
    public float pEnthalpy(float dryBulb, float humidityRatio) {
        // Enthalpy per unit of dry air: a sensible part of 0.24·t plus the ratio times (1061 +
        // 0.444·t). A dry bulb of 70 and a ratio of 0.01 give 16.8 + 0.01·1092.08 ≈ 27.72. The
        // branches given enthalpy invert this same form to get the ratio.
        return 0.24f * dryBulb + humidityRatio * (0.444f * dryBulb + 1061);
    }

    // peHumidity Ratio from Partial Pressure
    public float pHumidityRatioPP(float baroPressure, float vaporPressure) {
        // Humidity ratio from partial pressure: 0.62198·pv/(p − pv). A vapour pressure of 0.25
        // against 14.7 gives 0.62198·0.25/14.45 ≈ 0.01076. Equal pressures return 0 instead of
        // dividing by zero, and Combinations tests for that 0 before its divides. A vapour
        // pressure above the barometric one gives a negative ratio.
        float hr;

        if (baroPressure != vaporPressure)
            hr = vaporPressure / (baroPressure - vaporPressure) * 0.62198f;
        else
            hr = 0f;

        return hr;
    }

    // peRelative Humidity
    public float pRelativeHumidity(float humidityF, float humidityRatio, float iSaturationPressure,
                                   float dryBulb, float wetBulb, float baroPressure) {

        float hr;

        // Applies a wet-bulb relation to humidityRatio and divides by humidityF. It then converts
        // the result with the same mu/(1 − (1 − mu)·ps/p) step used in Combinations. A zero
        // humidityF or baroPressure gives infinity or NaN, as float division does, rather than an
        // exception.
        hr = ((1093f - 0.566f * dryBulb) * humidityRatio
                - ((dryBulb - wetBulb) * 0.24f))
                / (dryBulb * 0.44f + 1093f - wetBulb)
                / humidityF;

        hr = hr / (1 - (1 - hr) * (iSaturationPressure / baroPressure));
        return hr;
    }

    // peVolume, Specific
    public float pVolume(float dryBulb, float humidityRatio, float baroPressure) {
        // Specific volume per unit of dry air, from the absolute dry bulb (plus 460), the moisture
        // factor 1 + 1.6078·W and the barometric pressure. A dry bulb of 70, a ratio of 0.01 and a
        // pressure of 14.7 give 530·1.016078·0.370048/14.7 ≈ 13.56.
        return (dryBulb + 460f) * (1f + 1.6078f * humidityRatio) * 0.370048f / baroPressure;
    }


    /******************************* end of calculation *******************************/

}
