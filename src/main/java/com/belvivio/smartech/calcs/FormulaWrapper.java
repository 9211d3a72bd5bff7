package com.belvivio.smartech.calcs;

import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MProject;

/**
 * Bridges the stored project and preferences to the formula classes. It copies inputs in, runs the
 * calculation and writes the results back into the project.
 */
public class FormulaWrapper {
	// this method calculates Min/Max Bounds for project data.
	public static void getBounds(MDataSource MyDataSource) {
		MProject m_Project = MyDataSource.project;
		MPreferences MyPrefsDB = MyDataSource.preferences;
		
		// This reset runs before the mode check. In subcooling mode the computed bounds below
		// overwrite it, so it only lasts when the superheat branch runs.
		if (MyPrefsDB.getm_WB_RH() == 0) {
			// entering Wet Bulb, set lower and upper bounds of range to minimum and maximum allowable values for calculated RH
			m_Project.setIndoorRelHumSubcoolMin(0.0f);
			m_Project.setIndoorRelHumSubcoolMax(100.0f);
		}
		
		if (m_Project.getCalcMode() == 1) {
			// system is using subcooling calculation  
				FormulaPsych PsychLo = new FormulaPsych();
				FormulaPsych PsychHi = new FormulaPsych();
				
				PsychLo.Param1Type = 0; // dry bulb temperature is known parameter
				PsychLo.Param2Type = 3; // relative humidity is unknown parameter. will be initialized upon call to combinations.
				PsychLo.Param1Value = m_Project.getm_IndoorDryBulbSubcool(); // set input dry bulb
				PsychLo.Param2Value = 57; // set the Wb to lowest possible value in calculation limits for system.
				PsychLo.m_BaroPressure = 14.7f; // set to default atmospheric pressure, in psi
				PsychLo.Combinations();
				
				// m_RelativeHumidity is scaled by 100 to a percentage. It is then passed through
				// bindFloat with 0 and 100 as the limits.
				m_Project.setIndoorRelHumSubcoolMin(FormulaLibrary.bindFloat(PsychLo.m_RelativeHumidity*100, 0.0f, 100.0f));
				
				PsychHi.Param1Type = 0; // dry bulb temperature is known parameter
				PsychHi.Param2Type = 3; // relative humidity is unknown parameter. will be initialized upon call to combinations.
				PsychHi.Param1Value = m_Project.getm_IndoorDryBulbSubcool(); // set input dry bulb
				PsychHi.Param2Value = 73; // set the Wb to highest possible value in calculation limits for system.
				PsychHi.m_BaroPressure = 14.7f; // set to default atmospheric pressure, in psi
				PsychHi.Combinations();
						
				m_Project.setIndoorRelHumSubcoolMax(FormulaLibrary.bindFloat(PsychHi.m_RelativeHumidity*100, 0.0f, 100.0f));
		}
		else {
			// system is using superheat calculation, set superheat bounds
			FormulaPsych PsychLo = new FormulaPsych();
			FormulaPsych PsychHi = new FormulaPsych();
						
			PsychLo.Param1Type = 0; // dry bulb temperature is known parameter
			PsychLo.Param2Type = 3; // relative humidity is unknown parameter. will be initialized upon call to combinations.
			PsychLo.Param1Value = m_Project.getm_IndoorDryBulbSuperheat(); // set input dry bulb
			// The superheat wet bulb limits, 50 and 76, are wider than the subcooling limits of 57
			// and 73. Keep each pair in its own branch.
			PsychLo.Param2Value = 50; // set the Wb to lowest possible value in calculation limits for system.
			PsychLo.m_BaroPressure = 14.7f; // set to default atmospheric pressure, in psi
			PsychLo.Combinations();
					
			m_Project.setIndoorRelHumSuperheatMin(FormulaLibrary.bindFloat(PsychLo.m_RelativeHumidity*100, 0.0f, 100.0f));
								
			PsychHi.Param1Type = 0; // dry bulb temperature is known parameter
			PsychHi.Param2Type = 3; // relative humidity is unknown parameter. will be initialized upon call to combinations.
			PsychHi.Param1Value = m_Project.getm_IndoorDryBulbSuperheat(); // set input dry bulb
			PsychHi.Param2Value = 76; // set the Wb to highest possible value in calculation limits for system.
			PsychHi.m_BaroPressure = 14.7f; // set to default atmospheric pressure, in psi
			PsychHi.Combinations();
								
			m_Project.setIndoorRelHumSuperheatMax(FormulaLibrary.bindFloat(PsychHi.m_RelativeHumidity*100, 0.0f, 100.0f));
		}
		
	}
	// this method runs the complete smartech calculation
	public static void calculateResults(MDataSource MyDataSource) {
		MProject m_Project = MyDataSource.project;
		MPreferences MyPrefsDB = MyDataSource.preferences;

		
		FormulaSmarTech m_FormulaSmarTech = new FormulaSmarTech();
		
		// handle all project stuff here and set it into smartech model, then calculate the results.
		m_FormulaSmarTech.TemperaturePressureArray = m_Project.getTemperaturePressArray();
		m_FormulaSmarTech.CalcMode = m_Project.getCalcMode(); // 0 = superheat, 1 = subcooled
		m_FormulaSmarTech.WB_RH = MyPrefsDB.getm_WB_RH(); // 0 = use WB, 1 = use RH
		m_FormulaSmarTech.GetTarget = MyPrefsDB.getM_GetTarget();
		
		m_FormulaSmarTech.IndoorDryBulbSuperheat = m_Project.getm_IndoorDryBulbSuperheat();
		m_FormulaSmarTech.IndoorWetBulbSuperheat = m_Project.getm_IndoorWetBulbSuperheat();
		m_FormulaSmarTech.IndoorRelHumSuperheat = m_Project.getm_IndoorRelHumSuperheat();
		// The outdoor dry bulb comes from the Protected getter, not from a plain field.
		m_FormulaSmarTech.OutdoorDryBulbSuperheat = m_Project.getm_ProtectedOutdoorDryBulbSuperheat();
		// The measured pressures are kept absolute, as the pressure-temperature table is.
		m_FormulaSmarTech.MeasuredSuctionLinePressure = m_Project.getm_MeasuredSuctionLinePressure();
		m_FormulaSmarTech.MeasuredSuctionLineTemp = m_Project.getm_MeasuredSuctionLineTemp();
		m_FormulaSmarTech.ManufTargetSuperheat = m_Project.getm_ManufTargetSuperheat();
		m_FormulaSmarTech.superheatArray = m_Project.getSuperheatArray();
		
		m_FormulaSmarTech.IndoorDryBulbSubcool = m_Project.getm_IndoorDryBulbSubcool();
		m_FormulaSmarTech.IndoorWetBulbSubcool = m_Project.getm_IndoorWetBulbSubcool();
		m_FormulaSmarTech.IndoorRelHumSubcool = m_Project.getm_IndoorRelHumSubcool();
		m_FormulaSmarTech.OutdoorDryBulbSubcool = m_Project.getm_ProtectedOutdoorDryBulbSubcool();
		m_FormulaSmarTech.MeasuredLiquidLeavingPressure = m_Project.getm_MeasuredLiquidLeavingPressure();
		m_FormulaSmarTech.MeasuredLiquidLeavingTemp = m_Project.getm_MeasuredLiquidLeavingTemp();
		m_FormulaSmarTech.ManufTargetSubcool = m_Project.getm_ManufTargetSubcool();
		m_FormulaSmarTech.subcoolArray = m_Project.getSubcoolArray();
		
		m_FormulaSmarTech.CalcSmarTechProperties();
		
		// Only the active mode's results are written back. The other mode's stored results keep
		// their previous values. In subcooling mode no target value is copied.
		if (m_Project.getCalcMode() == 0) {
			m_Project.setm_TargetSuperheat(m_FormulaSmarTech.TargetSuperheat);
			m_Project.setm_ActualSuperheat(m_FormulaSmarTech.ActualSuperheat);
			m_Project.setm_DifferenceSuperheat(m_FormulaSmarTech.DifferenceSuperheat);
			m_Project.setm_TempAtInputPressureSuper( m_FormulaSmarTech.TempAtInputPressureSuper);
		} else {
			m_Project.setm_ActualSubcool( m_FormulaSmarTech.ActualSubcool);
			m_Project.setm_DifferenceSubcool(m_FormulaSmarTech.DifferenceSubcool);
			m_Project.setm_TempAtInputPressureSub(m_FormulaSmarTech.TempAtInputPressureSubcool);
		}
		
		
	}
}
