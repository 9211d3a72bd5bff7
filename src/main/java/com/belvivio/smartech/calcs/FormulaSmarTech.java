package com.belvivio.smartech.calcs;

import com.belvivio.smartech.database.DBHelper;

import java.util.List;

public class FormulaSmarTech {

    float ManufTargetSuperheat;
    float ManufTargetSubcool;

    float MeasuredSuctionLineTemp;              // State 1
    float MeasuredSuctionLinePressure;
    float MeasuredLiquidLeavingTemp;            // State 2
    float MeasuredLiquidLeavingPressure;

    float IndoorDryBulbSuperheat;               // State 1
    float IndoorWetBulbSuperheat;
    float IndoorRelHumSuperheat;
    float OutdoorDryBulbSuperheat;
    float IndoorDryBulbSubcool;                 // State 2
    float IndoorWetBulbSubcool;
    float IndoorRelHumSubcool;
    float OutdoorDryBulbSubcool;

    /**
     * Must be exactly 0 or 1. getT1 treats any value other than 0 as subcool, while getWB treats
     * any value other than 1 as superheat.
     */
    float CalcMode;                             // Calculation mode; 0 = Superheat; 1 = Subcool

    float ActualSuperheat;
    float ActualSubcool;

    float TempAtInputPressureSuper;   // temperature at the input pressure (superheat)
    float TempAtInputPressureSubcool; // temperature at the input pressure (subcool)

    float TargetSuperheat;
    float TargetSubcool;

    float DifferenceSuperheat;
    float DifferenceSubcool;

    int WB_RH;              // Indicate that WB is defined by RH state
    int GetTarget;          // Indicate that we need T1 target according to WB and OD

    List<DBHelper.TemperaturePress> TemperaturePressureArray;
    List<DBHelper.Subcool> subcoolArray;
    List<DBHelper.Superheat> superheatArray;

    FormulaPsych formulaPsych = new FormulaPsych();


    /*
      	*  Interpolate function
      	*  Calculates the T1/T2 target superheat by logical interpolation
   	*
   	*  ManufacturerTarget  - The Manufacturer's target superheat / subcool
   	*  IndoorWetBulb       - The in_WB / in_RH specifies the indoor wet-bulb temperature
   	*  OutdoorDryBulb      - The out_DB specifies the outdoor dry-bulb temperature
   	*
   	*
   	*  WB_plus_1 - The neighbour Manufacturer's target for the next above settings of IndoorWetBulb
   	*  OD_plus_1 - The neighbour Manufacturer's target for the next above settings of OutdoorDryBulb
    */
    public float Interpolate (float IndoorWetBulb,float WBref, float OutdoorDryBulb,float ODref, float WB_plus_1 ,float OD_plus_1,float ManufacturerTarget) {
        float WB_fraction = 0.0f;
        float OD_fraction = 0.0f;
        float WB_slope = 0.0f;
        float OD_slope = 0.0f;
        float TargetInterpolateWB=0.0f;
        //  ManufacturerTarget,greater or lower then  ManufacturerTarget_plus_1 (for example 64  for  57/95, 68  for  57/100)
        //  slope will be (diff/No.Steps)
        WB_fraction = IndoorWetBulb - WBref;

        // WB Direction and target assigments
        if (WB_fraction == 0){
            TargetInterpolateWB = ManufacturerTarget;
            WB_slope = 0;
        }else{
            // The wet-bulb and dry-bulb slopes divide by fixed step widths of 2 and 5, giving the
            // target change per unit of input.
            WB_slope = (ManufacturerTarget - WB_plus_1)/2.0f;
            TargetInterpolateWB = ManufacturerTarget;
        }


        // OD Direction and slope
        OD_fraction = OutdoorDryBulb - ODref;

        if (OD_fraction == 0){
            OD_slope = 0;
        }else{
            OD_slope = (ManufacturerTarget - OD_plus_1)/5.0f;   // we set 5 as last number of WB range at this DB range
        }


        // For Example IndoorWetBulb = 59 = 57 + Delta1 and OutdoorDryBulb = 94 = 99-Delta2
        float ValueA = WB_fraction*WB_slope;
        float ValueB = OD_fraction*OD_slope;
        // Example: target 12, wet bulb 61 vs reference 62, neighbour 10 gives -1*(12-10)/2 = -1.
        // Dry bulb 93 vs reference 95, neighbour 17 gives -2*(12-17)/5 = 2. The result is 13. A
        // zero fraction zeroes its term, so the 0 neighbour that callers pass for an exact match
        // has no effect.
        return TargetInterpolateWB + ValueA + ValueB;
    }


    /*
      	* getTargetSuperheat function
      	* Return : 	Target Superheat table
      	* Returns the estimated superheat within the range of in_WB, out_DB values
       */
    public float getTargetSuperheat() {
        int sz = 0;
        sz = superheatArray.size();

        float result = 0.0f;

        float WB =0.0f;
        float DB =0.0f;
        float WBEst=0.0f;
        float DBEst=0.0f;
        float normalTargetSuper = 0.0f;
        DBHelper.Superheat superheat= null;
        int i =0;



        // With RH input, the wet bulb is first derived from dry bulb and RH. This overwrites
        // IndoorWetBulbSuperheat.
        if (this.WB_RH==1)
            this.getWB();

        // The first row whose wet bulb and dry bulb are both at or above the inputs is chosen, so
        // rows must be ordered with both ascending. Both fractions passed to Interpolate are
        // therefore zero or negative.
        for (i=0;i<sz;i++){
            superheat = superheatArray.get(i);
            WB = superheat.WB;
            DB = superheat.DB;

            if (this.IndoorWetBulbSuperheat<=WB && this.OutdoorDryBulbSuperheat<=DB)
                break ;
        }

        // The wet-bulb neighbour is read 13 rows back and the dry-bulb neighbour 1 row back. The
        // table layout must match that stride. If no row matches, the target is 0.
        if (i<sz){
            if (this.IndoorWetBulbSuperheat==WB)
                WBEst=0.0f;
            else
                WBEst = this.superheatArray.get(i-13).TargetSuperheat;


            if (this.OutdoorDryBulbSuperheat==DB)
                DBEst =0.0f;
            else
                DBEst = this.superheatArray.get(i-1).TargetSuperheat;

            normalTargetSuper = superheat.TargetSuperheat;
            result = Interpolate(IndoorWetBulbSuperheat,WB,OutdoorDryBulbSuperheat,DB, WBEst, DBEst, normalTargetSuper );
        }else{
            result =0;
        }
        return result;

    }


    /*
      	* getTargetSubcool function
      	* Return : 	Target Subcool table
      	* Returns the estimated subcool within the range of in_WB, out_DB values
       */
    public float getTargetSubcool() {
        int sz = 0;
        sz = subcoolArray.size();

        float result = 0.0f;

        float IWB =0.0f;
        float ODB =0.0f;
        float IWBEst=0.0f;
        float ODBEst=0.0f;
        float normalTargetSubcool = 0.0f;
        DBHelper.Subcool subcool= null;
        int i =0;


        if (this.WB_RH==1)
            this.getWB();

        for (i=0;i<sz;i++){
            subcool = subcoolArray.get(i);
            IWB = subcool.IndoorWB;
            ODB = subcool.OutdoorDB;

            if (this.IndoorWetBulbSubcool<=IWB && this.OutdoorDryBulbSubcool<=ODB)
                break;
        }

        // The same search as for superheat, but the wet-bulb neighbour is 9 rows back. If no row
        // matches, the result stays 0.
        if (i<sz){
            if (this.IndoorWetBulbSubcool==IWB)
                IWBEst=0.0f;
            else
                IWBEst = this.subcoolArray.get(i-9).TargetSubcool;


            if (this.OutdoorDryBulbSubcool==ODB)
                ODBEst =0.0f;
            else
                ODBEst = this.subcoolArray.get(i-1).TargetSubcool;
            normalTargetSubcool = subcool.TargetSubcool;

            result = Interpolate(IndoorWetBulbSubcool,IWB,OutdoorDryBulbSubcool,ODB, IWBEst, ODBEst, normalTargetSubcool );
        }




        return result;


    }

    /*
    return the wet bulb according to the psychoric calculation
     */
    public void getWB() {
        formulaPsych.Param1Type = 0;
        formulaPsych.Param2Type = 2;
        // Barometric pressure is fixed at the altitude-0 value of FormulaLibrary's table, so
        // altitude does not affect the derived wet bulb.
        formulaPsych.m_BaroPressure = 14.7f;
        formulaPsych.m_HighAccuracy = true;

        if (this.CalcMode == 1) { // Subcool Mode
            formulaPsych.Param1Value = this.IndoorDryBulbSubcool;
            formulaPsych.Param2Value = this.IndoorRelHumSubcool;

        } else {                // Superheat Mode
            formulaPsych.Param1Value = this.IndoorDryBulbSuperheat;
            formulaPsych.Param2Value = this.IndoorRelHumSuperheat;
        }

        formulaPsych.Combinations();

        // The result is clamped to 57..73 in subcool mode and 50..76 in superheat mode before it
        // is used for the target lookup.
        if (this.CalcMode == 1) // calculate in varaible the measured wet bulb
            this.IndoorWetBulbSubcool = FormulaLibrary.bindFloat(formulaPsych.m_WetBulb, 57, 73);
        else
            this.IndoorWetBulbSuperheat = FormulaLibrary.bindFloat(formulaPsych.m_WetBulb, 50, 76);
    }

        /*
      	* getT1 function
      	* Returns the table temperature at the measured pressure
       */
        public float getT1 () {
            int sz = 0;

            sz = this.TemperaturePressureArray.size();
            float pressure = 0;
            if (this.CalcMode == 0) {    //  Suction pressure in Superheat calculation
                pressure = this.MeasuredSuctionLinePressure;
            } else {                      // Liquid pressurein Subcool
                pressure = this.MeasuredLiquidLeavingPressure;
            }
            DBHelper.TemperaturePress tempPress = null;

            int i = 0;

            // No interpolation: this returns the temperature of the first row whose pressure
            // exceeds the measured one. Rows must be in ascending pressure order. If none exceeds
            // it, the last row's temperature is used.
            for (i = 0; i < sz; i++) {
                tempPress = this.TemperaturePressureArray.get(i);
                if (tempPress.pressure > pressure) {
                    break;
                }
            }
            return tempPress.temperature;

        }



        /*
      	* CalcSmarTechProperties function
      	* Calculates properties
       */
        public boolean CalcSmarTechProperties () {
            if (this.CalcMode == 0) {    // Superheat Mode
                // GetTarget 0 uses the manufacturer's target as is. Otherwise the target is looked
                // up from the superheat table.
                if (this.GetTarget == 0) {
                    this.TargetSuperheat = this.ManufTargetSuperheat;
                } else {
                    this.TargetSuperheat = this.getTargetSuperheat();
                }
                // Example: suction line at 55 with a saturation temperature of 40 gives superheat
                // 15. With a target of 12, the difference is 3.
                this.ActualSuperheat = this.MeasuredSuctionLineTemp - this.getT1();
                this.DifferenceSuperheat = this.ActualSuperheat - this.TargetSuperheat;
                this.TempAtInputPressureSuper = this.getT1();
            } else {                    // Subcool Mode
                if (this.GetTarget == 0) {
                    this.TargetSubcool = this.ManufTargetSubcool;
                } else {
                    this.TargetSubcool = this.getTargetSubcool();
                }
                // Subcool is the saturation temperature minus the liquid line temperature, the
                // reverse order of superheat.
                this.ActualSubcool = this.getT1() - this.MeasuredLiquidLeavingTemp;
                this.DifferenceSubcool = this.ActualSubcool - this.TargetSubcool;
                this.TempAtInputPressureSubcool = this.getT1();
            }
            // Always returns true. Results are read from the fields set above.
            return true;
        }

    }
