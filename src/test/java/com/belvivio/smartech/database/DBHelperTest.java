/*
 * Runs DBHelper against the bundled database. setUp runs before every test, calling
 * AppTestSupport.newProcess and then loadModel, which supplies the DBHelper, so the checks on
 * MDataSource.getInstance read the model that loading filled in. The tests cover the shipped
 * defaults, the refrigerant list that pairs bubble and dew rows, pressure-to-temperature lookup,
 * the saved flag, the project and company detail maps and a save-then-load of the whole model into
 * a second MDataSource.
 */
package com.belvivio.smartech.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvivio.smartech.AppTestSupport;
import com.belvivio.smartech.project.MUnitSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The bundled database smartech_v12.jet, copied, opened and loaded as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        db = AppTestSupport.loadModel(app);
    }

    /**
     * Calls getRefList on every lookup, so the saved-flag test reads the list after each update.
     * An unknown name fails the test with the name as its message.
     */
    private DBHelper.RefList entry(String name) {
        for (DBHelper.RefList r : db.getRefList()) {
            if (r.refrigerant.equals(name)) return r;
        }
        throw new AssertionError(name);
    }

    @Test
    public void shippedDatabaseLoadsTheSettingsDefaults() {
        MDataSource model = MDataSource.getInstance();
        // Unit type 0 is the default; the unit tests use 1 for °C.
        assertEquals(0, model.unitSystem.getUnitsTypeInt());
        assertEquals(MUnitSystem.PressureUnits.PSIG, model.unitSystem.getPressureUnitsType());
        assertEquals(14.7f, model.preferences.getm_BaroPressure(), 0.001f);
        // The target fields are held as text, so the check compares strings, not numbers.
        assertEquals("18.5", model.preferences.targetSuperheatField);
        assertEquals("0.0", model.preferences.targetSubcoolField);
        assertEquals("", model.preferences.notes);
        assertEquals(67f, model.project.getm_IndoorWetBulbSuperheat(), 0.001f);
    }

    @Test
    public void refListMergesBubbleAndDewRowsAndHasTheDefaultEntry() {
        ArrayList<DBHelper.RefList> list = db.getRefList();
        // Of the 48 entries, R-507A at index 46 has dewId 0, with no dew row of its own. Blend
        // R-407C's bubble entry instead points at the next id, its dew row.
        assertEquals(48, list.size());
        assertEquals("R-507A", list.get(46).refrigerant);
        assertEquals(0, list.get(46).dewId);
        DBHelper.RefList r407c = entry("R-407C");
        assertEquals(r407c.ref_id + 1, r407c.dewId);
        // the dew row's table lies below the bubble row's: 40 F bubble above dew pressure
        assertEquals(40f, db.getTemperatureForRefrigerantAndPressure(r407c.ref_id, 96.5f), 0f);
        assertEquals(40f, db.getTemperatureForRefrigerantAndPressure(r407c.dewId, 77f), 0f);
    }

    @Test
    public void saturationTemperatureIsTheNearestRow() {
        int r410a = entry("R-410A").ref_id;
        // 132.7 is the pressure of R-410A's 40 F row, so the lookup returns that row's
        // temperature.
        assertEquals(40f, db.getTemperatureForRefrigerantAndPressure(r410a, 132.7f), 0f);
        // An id with no rows, such as 9999, gives 0 instead of throwing.
        assertEquals(0f, db.getTemperatureForRefrigerantAndPressure(9999, 132.7f), 0f);
    }

    @Test
    public void savedFlagMarksABlendByItsBubbleRow() {
        // Saving by name marks the entry getRefList lists under that name, the blend's bubble row.
        // Clearing it sets saved back to 0.
        db.updateUniqueRefrigerantSavedValue("R-407C", true);
        db.updateUniqueRefrigerantSavedValue("R-22", true);
        assertEquals(1, entry("R-407C").saved);
        assertEquals(1, entry("R-22").saved);

        db.updateUniqueRefrigerantSavedValue("R-407C", false);
        assertEquals(0, entry("R-407C").saved);
    }

    @Test
    public void projectAndCompanyDetailsRoundTrip() {
        HashMap<String, String> project = new HashMap<>();
        for (String key : db.getProjectDetailsKeyArray()) project.put(key, key + " 1");
        // The apostrophe is dropped on save, so O'Brien comes back as OBrien and the expected map
        // is edited before comparing. Every other value must round-trip exactly.
        project.put("customerName", "O'Brien");
        db.saveProjectDetails(project);
        project.put("customerName", "OBrien");
        assertEquals(project, db.getProjectDetailsDataMap());

        HashMap<String, String> company = new HashMap<>();
        for (String key : db.getCompanyKeyArray()) company.put(key, key + " 2");
        db.saveCompanyDetails(company);
        assertEquals(company, db.getCompanyDataMap());
    }

    @Test
    public void saveThenLoadKeepsTheModel() {
        MDataSource model = MDataSource.getInstance();
        model.unitSystem.setUnitsTypeWithInt(1);
        model.unitSystem.setPressureUnitsTypeInt(2);
        model.preferences.refID = 32;
        model.preferences.dewId = 33;
        model.preferences.refIndex = 24;
        // Notes keep their apostrophe through saveSmarTechData, unlike customerName through
        // saveProjectDetails.
        model.preferences.notes = "it's noted";
        model.preferences.autoPopAmbientTemp = true;
        model.preferences.emailPDF = 0;
        model.project.setm_MeasuredLiquidLeavingPressure(250.5f);
        model.project.deltaT = 19.5f;
        db.saveSmarTechData(model);

        // A new MDataSource, not the singleton, receives the load, so every value checked below
        // came from the database.
        MDataSource loaded = new MDataSource();
        db.loadSmarTechData(loaded);
        assertEquals(1, loaded.unitSystem.getUnitsTypeInt());
        assertEquals(MUnitSystem.PressureUnits.KPA, loaded.unitSystem.getPressureUnitsType());
        assertEquals(32, loaded.preferences.refID);
        assertEquals(33, loaded.preferences.dewId);
        assertEquals(24, loaded.preferences.refIndex);
        assertEquals("it's noted", loaded.preferences.notes);
        assertEquals(true, loaded.preferences.autoPopAmbientTemp);
        assertEquals(0, loaded.preferences.emailPDF);
        // emailCSV was never changed here, so 1 is the value loadModel put in the singleton before
        // it was saved.
        assertEquals(1, loaded.preferences.emailCSV);
        assertEquals("18.5", loaded.preferences.targetSuperheatField);
        assertEquals(250.5f, loaded.project.getm_MeasuredLiquidLeavingPressure(), 0.001f);
        assertEquals(19.5f, loaded.project.deltaT, 0.001f);
    }
}
