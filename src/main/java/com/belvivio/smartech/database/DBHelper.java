/*
 * Copies a prebuilt SQLite file from the app assets into the databases directory when no file is
 * there yet, then opens it read-write. It then moves data between its tables and the in-memory
 * MDataSource model: settings and project measurements, refrigerant lists, pressure–temperature
 * charts, superheat and subcool tables, and company and project detail maps. One process-wide
 * instance holds the connection in a static field that only openDataBase sets. Callers must
 * therefore run getInstance, createDataBase and openDataBase in that order before any load, save
 * or query method. The Project, Preferences and Company updates carry no WHERE clause, so each
 * writes every row of its table.
 */
package com.belvivio.smartech.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MProject;
import com.belvivio.smartech.project.MUnitSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Name of both the bundled asset and the on-device file: copyDataBase reads the asset under
	 * this name and writes it to DB_PATH plus this name, and the helper opens the same name.
	 */
	private static String DB_NAME = "smartech_v12.jet";

	/**
	 * Connection used by every query and update here; set only by openDataBase and shared across
	 * the process.
	 */
	private static SQLiteDatabase myDataBase;
	private static DBHelper instance;
	
	/**
	 * Directory ending in a slash, filled in by the constructor; checkDataBase, copyDataBase and
	 * openDataBase each append DB_NAME to it.
	 */
	private static String DB_PATH;

	/**
	 * Creates the helper on the first call only; later calls return it unchanged and ignore their
	 * context and appVersion, so DB_PATH reflects the first context given.
	 */
	public static DBHelper getInstance(Context context, String appVersion) {
		if (instance == null) {
			instance = new DBHelper(context, appVersion);
		}
		return instance;
	}

	protected DBHelper(Context context, String appVersion) {
		// Version 1 goes with an empty onCreate and onUpgrade, so the helper never builds or
		// migrates tables; the schema comes only from the copied asset.
		super(context, DB_NAME, null, 1);

		if (android.os.Build.VERSION.SDK_INT >= 4.2) {
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
	}

	  /**
	   * Must run before openDataBase. If no file exists at DB_PATH plus DB_NAME, it copies the
	   * asset there; an existing file is never replaced, so changed asset contents reach a device
	   * only under a different DB_NAME. A copy failure reaches the caller as an Error with a fixed
	   * message, not as the IOException.
	   */
	  public void createDataBase(Context context) throws IOException{
	 
	    	// Existence is checked before getReadableDatabase, because opening through the helper
	    	// creates an empty database file at that path, after which this check would always
	    	// report true.
	    	boolean dbExist = checkDataBase();
	    	
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	if(db.isOpen())
	    		db.close();
	    	
	        if(!dbExist){
	 
	        	// Opening through the helper makes sure the databases directory exists, so
	        	// copyDataBase can create its output file there; the empty database this creates
	        	// is then overwritten by the copy.
	        	this.getReadableDatabase();
	        	try {
	    			
	    			// Closes the helper's connection before the file under it is rewritten.
	    			this.close();
	    			copyDataBase(context);
	    	 
	    		} catch (IOException e) {
	        		throw new Error("Error copying database");
	        	}
	        	
	        }
	 
	    }
	    
	    /**
	     * Only tests whether the file is present; it neither opens it nor checks its contents, so
	     * an empty or partly written file counts as present.
	     */
	    private boolean checkDataBase(){
	     
	    	boolean returnValue = false;
	    	
	    	try{
	    		String myPath = DB_PATH + DB_NAME;
	    		File file = new File(myPath);
	    		returnValue = file.exists();
	    	}catch(SQLiteException E){
	    		E.printStackTrace();
	    	}
	    	
	        return returnValue;
	     
	    }
	    /**
	     * Streams the asset in 1024-byte chunks into the target path, truncating any file already
	     * there. The loop ends when read returns 0 or -1, and both streams are closed in the
	     * finally block even if a write fails.
	     */
	    private void copyDataBase(Context context) throws IOException{
	     
	    	InputStream mInput = context.getAssets().open(DB_NAME);
	        String outFileName = DB_PATH + DB_NAME;
	        OutputStream mOutput = new FileOutputStream(outFileName);
	        try {
	        	byte[] mBuffer = new byte[1024];
	        	int mLength;
	        	while ((mLength = mInput.read(mBuffer))>0){
	        		mOutput.write(mBuffer, 0, mLength);
	        	}
	        	mOutput.flush();
	        } finally {
	        	mOutput.close();
	        	mInput.close();
	        }

	    }
	    
	    /**
	     * Opens the copied file read-write into the shared static connection; the context is not
	     * used. Must follow createDataBase, since opening with OPEN_READWRITE alone fails on a
	     * missing file instead of creating it.
	     */
	    public void openDataBase(Context context) throws SQLException{
	         
		    String myPath = DB_PATH + DB_NAME;
		    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		     
		}

		/**
		 * Closes the shared connection as well as the helper's own. The static field still refers
		 * to the closed connection afterwards, so openDataBase must run again before any further
		 * query.
		 */
		@Override
		public synchronized void close() {

			if (myDataBase != null)
				myDataBase.close();
			super.close();

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		/**
		 * Fills the model in two steps: preferences and unit choices from the Preferences table
		 * first, then project measurements from the Project table.
		 */
		public void loadSmarTechData(MDataSource targetData) {
			
			MPreferences targetPreferences = targetData.preferences;
			MUnitSystem targetUnit = targetData.unitSystem;
			loadSettingsData(targetPreferences, targetUnit);
			
			MProject targetProject = targetData.project;
			loadProjectData(targetProject);
			
		}
		
		/**
		 * Copies the measurements of the first Project row into the project; no other row is read.
		 * Column names differ from setter names, e.g. column m_IndoorDryBulbSuper feeds
		 * setm_IndoorDryBulbSuperheat, and saveSmarTechData writes back to these same columns.
		 */
		public void loadProjectData(MProject project) {
			Cursor cursor = myDataBase.query("Project", null, null, null, null,
					null, null);

			cursor.moveToFirst();

			project.setm_IndoorDryBulbSuperheat(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorDryBulbSuper")));
			project.setm_IndoorRelHumSuperheat(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorRelHumSuper")));
			project.setm_IndoorWetBulbSuperheat(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorWetBulbSuper")));
			project.setm_OutdoorDryBulbSuperheat(cursor.getFloat(cursor
					.getColumnIndex("m_OutdoorDryBulbSuper")));
			project.setm_ManufTargetSuperheat(cursor.getFloat(cursor
					.getColumnIndex("m_ManufTargetSuperheat")));
			project.setm_MeasuredSuctionLineTemp(cursor.getFloat(cursor
					.getColumnIndex("m_MeasuredSuctionLineTemp")));
			project.setm_MeasuredSuctionLinePressure(cursor.getFloat(cursor
					.getColumnIndex("m_MeasuredSuctionLinePressure")));

			project.setm_IndoorDryBulbSubcool(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorDryBulbSubcool")));
			project.setm_IndoorRelHumSubcool(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorRelHumSubcool")));
			project.setm_IndoorWetBulbSubcool(cursor.getFloat(cursor
					.getColumnIndex("m_IndoorWetBulbSubcool")));
			project.setm_OutdoorDryBulbSubcool(cursor.getFloat(cursor
					.getColumnIndex("m_OutdoorDryBulbSubcool")));
			project.setm_ManufTargetSubcool(cursor.getFloat(cursor
					.getColumnIndex("m_ManufTargetSubcool")));
			project.setm_MeasuredLiquidLeavingTemp(cursor.getFloat(cursor
					.getColumnIndex("m_MeasuredLiquidLeavingTemp")));
			project.setm_MeasuredLiquidLeavingPressure(cursor.getFloat(cursor
					.getColumnIndex("m_MeasuredLiquidLeavingPressure")));

			project.returnAirDryBulb = cursor.getFloat(cursor
					.getColumnIndex("returnAirDryBulb"));
			project.supplyAirDryBulb = cursor.getFloat(cursor
					.getColumnIndex("supplyAirDryBulb"));
			project.deltaT = cursor.getFloat(cursor.getColumnIndex("deltaT"));

			cursor.close();
		}
		
		/**
		 * Walks every Preferences row, and each row overwrites what the previous one set, so with
		 * several rows the last one wins.
		 */
		public void loadSettingsData(MPreferences targetPreferences, MUnitSystem targetUnit)
		{
			Cursor cursor = myDataBase.query("Preferences", null, null, null, null,
					null, null);

			cursor.moveToFirst();

			if (cursor != null) {
				do {
					targetUnit.setUnitsTypeWithInt(cursor.getInt(cursor
							.getColumnIndex("unitSystem")));
					targetPreferences.setm_SuperheatTolarance(cursor.getFloat(cursor
							.getColumnIndex("m_SuperheatTolarance")));
					targetPreferences.setm_BaroPressure(cursor.getFloat(cursor
							.getColumnIndex("m_BaroPressure")));
					targetPreferences.setElevation(cursor.getFloat(cursor
							.getColumnIndex("elevation")));					

					// Profile text fields come from the database only when the in-memory
					// emailProfile is null or shorter than 3 characters, so a profile already held
					// in memory is kept. For example, an empty emailProfile causes all six fields
					// to be read from the row, while "a@b" (3 characters) leaves all six as they
					// are.
					if(targetPreferences.emailProfile == null || targetPreferences.emailProfile.length() < 3) {
						
						targetPreferences.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
						targetPreferences.lastName = cursor.getString(cursor.getColumnIndex("lastName"));
						targetPreferences.emailProfile = cursor.getString(cursor.getColumnIndex("emailProfile"));
						targetPreferences.phone = cursor.getString(cursor.getColumnIndex("phone"));
						targetPreferences.targetSuperheatField = cursor.getString(cursor.getColumnIndex("targetSuperheatField"));
						targetPreferences.targetSubcoolField = cursor.getString(cursor.getColumnIndex("targetSubcoolField"));
					}	
					
					targetPreferences.setm_WB_RH(cursor.getInt(cursor
							.getColumnIndex("m_WB_RH")));

					// set the refID
					targetPreferences.refID = cursor.getInt(cursor
							.getColumnIndex("m_RefID"));
					// set the dewId index
					targetPreferences.dewId = cursor.getInt(cursor
							.getColumnIndex("dewId"));
					// set the refIndex
					targetPreferences.refIndex = cursor.getInt(cursor
							.getColumnIndex("m_RefIndex"));

					// set the notes
					targetPreferences.notes = cursor.getString(cursor
							.getColumnIndex("notes"));

					// Stored as an integer flag: exactly 1 gives true and any other value false;
					// saveSmarTechData writes it back as 1 or 0.
					if (cursor.getInt(cursor.getColumnIndex("autoPopAmbientTemp")) == 1) {
						targetPreferences.autoPopAmbientTemp = true;
					} else {
						targetPreferences.autoPopAmbientTemp = false;
					}
					targetPreferences.setM_GetTarget(cursor.getInt(cursor
							.getColumnIndex("m_GetTarget")));
					// set the manual input value
					targetPreferences.manualInput = cursor.getInt(cursor
							.getColumnIndex("manualInput"));

					// set the email attachment flags
					targetPreferences.emailCSV = cursor.getInt(cursor
							.getColumnIndex("emailCSV"));
					targetPreferences.emailPDF = cursor.getInt(cursor
							.getColumnIndex("emailPDF"));

					// The same unitPressure column feeds both pressure setters on the unit system.
					targetUnit.setPressureUnitsTypeInt(cursor.getInt(cursor
							.getColumnIndex("unitPressure")));
					targetUnit.setPressureUnitsTypeWithInt(cursor.getInt(cursor
							.getColumnIndex("unitPressure")));
				} while (cursor.moveToNext());
			}

			cursor.close();
			
		}
		
		/**
		 * Builds the refrigerant list from the refrigerants table in query order, folding each
		 * bubble/dew pair of rows into one entry and keeping only entries whose active flag is 1.
		 */
		public ArrayList<RefList> getRefList() {
			ArrayList<RefList> refList = new ArrayList<RefList>();

			Cursor cursor = myDataBase.query("refrigerants", null, null, null,
					null, null, null);

			cursor.moveToFirst();

			if (cursor != null) {

				do {
					// Each entry takes ref_id, active and saved from the row read here. When that
					// row is a bubble row, the next row is treated as its dew row: it is consumed
					// so it never becomes an entry of its own, and only its _id is kept.
					RefList refListItem = new RefList();

					refListItem.refrigerant = cursor.getString(cursor
							.getColumnIndex("Refrigerent"));

					refListItem.ref_id = cursor.getInt(cursor
							.getColumnIndex("_id"));

					refListItem.active = cursor.getInt(cursor
							.getColumnIndex("active"));

					refListItem.saved = cursor.getInt(cursor
							.getColumnIndex("saved"));

					// REDUCE REF LIST BY MERGING THE (BUBBLE) AND (DEW) ROWS OF A REFRIGERANT
					if (refListItem.refrigerant.contains("(Bubble)")) {

						// Drops the trailing 9 characters, the length of " (Bubble)" with its
						// leading space, so "X (Bubble)" becomes "X"; this relies on the suffix
						// ending the name.
						refListItem.refrigerant = refListItem.refrigerant
								.substring(0,
										refListItem.refrigerant.length() - 9);

						// MOVE THE CURSOR OVER TO THE DEW ROW
						cursor.moveToNext();

						// GRAB THE ID OF THAT ROW AND SAVE IT
						refListItem.dewId = cursor.getInt(cursor
								.getColumnIndex("_id"));
					} else {
						// Rows without the bubble suffix have no paired dew row, and 0 marks that.
						refListItem.dewId = 0;
					}

					// Inactive entries are still read in full, and for bubble rows their dew row
					// is still consumed, before they are left out.
					if (refListItem.active == 1)
						refList.add(refListItem);

				} while (cursor.moveToNext());
			}

			// close the cursor
			cursor.close();

			return refList;
		}

		/**
		 * Sets the saved flag as the text "1" or "0" on the row named exactly referigerant and on
		 * the row named referigerant plus " (Bubble)". This way the trimmed name shown by
		 * getRefList also reaches the bubble row it came from. A null Boolean throws
		 * NullPointerException when unboxed.
		 */
		public void updateUniqueRefrigerantSavedValue(String referigerant,
				Boolean saved) {

			Integer savedValue = 0;
			if (saved)
				savedValue = 1;

			myDataBase
					.execSQL("UPDATE refrigerants SET saved = ? "
							+ "WHERE Refrigerent = ?",
							new Object[] { savedValue.toString(),
									String.valueOf(referigerant) });

			myDataBase
					.execSQL("UPDATE refrigerants SET saved = ? "
							+ "WHERE Refrigerent = ?",
							new Object[] { savedValue.toString(),
									referigerant + " (Bubble)" });
		}

		/**
		 * Returns the non-negative difference of the two values; e.g. 50 and 62 give 12 in either
		 * order.
		 */
		public float getAbsoluteValue(float m_EvaporatorCoilPressure,
				float prevPressure) {
			if (m_EvaporatorCoilPressure <= prevPressure)
				return prevPressure - m_EvaporatorCoilPressure;
			else
				return m_EvaporatorCoilPressure - prevPressure;

		}

		/**
		 * These names serve both as Project column names and as map keys for
		 * getProjectDetailsDataMap and saveProjectDetails; their order sets the order of the
		 * updates.
		 */
		public String[] getProjectDetailsKeyArray() {

			String[] projectDetailsKeyArray = { "projectName", "customerName",
					"addressLine1", "addressLine2", "city", "state", "zip",
					"phoneNumber", "email", "refrigerant", "manufacturer",
					"condenserModel", "condenserSerial", "evaporatorModel",
					"evaporatorSerial" };
			return projectDetailsKeyArray;
		}

		/**
		 * Reads every Project row into one map keyed by the names above; later rows overwrite
		 * earlier ones, so the last row's values are returned.
		 */
		public HashMap<String, String> getProjectDetailsDataMap() {
			HashMap<String, String> projectDetailsDataMap = new HashMap<String, String>();

			String[] projectDetailsKeyArray = getProjectDetailsKeyArray();

			Cursor cursor = myDataBase.query("Project", null, null, null, null,
					null, null);

			cursor.moveToFirst();

			do {

				for (int index = 0; index < projectDetailsKeyArray.length; index++) {

					String projectDetailKey = projectDetailsKeyArray[index];

					projectDetailsDataMap.put(projectDetailKey,
							cursor.getString(cursor
									.getColumnIndex(projectDetailKey)));
				}

			} while (cursor.moveToNext());

			// close the cursor
			cursor.close();

			return projectDetailsDataMap;
		}

		/**
		 * Writes each listed field with its own UPDATE. data must hold every key, since a missing
		 * key yields null and the replace call then throws NullPointerException.
		 */
		public void saveProjectDetails(HashMap<String, String> data) {

			String[] projectDetailsKeyArray = getProjectDetailsKeyArray();

			for (int index = 0; index < projectDetailsKeyArray.length; index++) {

				String projectDetailKey = projectDetailsKeyArray[index];

				String keyValue = data.get(projectDetailKey);

				// CLEAR SINGLE QUOTES
				keyValue = keyValue.replace("'", "");

				// The value is placed inside a quoted SQL literal, which is why single quotes are
				// removed first; e.g. "it's" is stored as "its".
				myDataBase.execSQL("UPDATE Project SET " + projectDetailKey
						+ " = '" + keyValue + "'");
			}
		}

		// COMPANY DETAILS
		public String[] getCompanyKeyArray() {

			// Company column names, also used as map keys by getCompanyDataMap and
			// saveCompanyDetails.
			String[] companyKeyArray = { "companyName", "addressLine1",
					"addressLine2", "city", "state", "zip", "phoneNumber",
					"email", "website", "serviceTech1", "serviceTech2",
					"serviceTech3", "serviceTech4" };
			return companyKeyArray;
		}

		/**
		 * Same pattern as getProjectDetailsDataMap, on the Company table: the last row's values
		 * are returned.
		 */
		public HashMap<String, String> getCompanyDataMap() {
			HashMap<String, String> companyDataMap = new HashMap<String, String>();

			String[] companyKeyArray = getCompanyKeyArray();

			Cursor cursor = myDataBase.query("Company", null, null, null, null,
					null, null);

			cursor.moveToFirst();

			do {

				for (int index = 0; index < companyKeyArray.length; index++) {

					String companyKey = companyKeyArray[index];

					companyDataMap.put(companyKey,
							cursor.getString(cursor
									.getColumnIndex(companyKey)));
				}

			} while (cursor.moveToNext());

			// close the cursor
			cursor.close();

			return companyDataMap;
		}

		/**
		 * Same per-field UPDATE as saveProjectDetails, applied to every Company row; data must
		 * hold every company key.
		 */
		public void saveCompanyDetails(HashMap<String, String> data) {

			String[] companyKeyArray = getCompanyKeyArray();

			for (int index = 0; index < companyKeyArray.length; index++) {

				String companyKey = companyKeyArray[index];

				String keyValue = data.get(companyKey);

				// CLEAR SINGLE QUOTES
				keyValue = keyValue.replace("'", "");

				myDataBase.execSQL("UPDATE Company SET " + companyKey
						+ " = '" + keyValue + "'");
			}
		}

		/**
		 * Returns every chart row for one refrigerant id, as temperature/pressure pairs in the
		 * order the query yields them.
		 */
		public ArrayList<TemperaturePress> getTemperaturePress(
				int refrigerantId) {
			ArrayList<TemperaturePress> temperaturePressList = new ArrayList<TemperaturePress>();

			Cursor cursor = myDataBase.query("temperaturePressure", null,
					"refrigerantId = ?", new String[] { String
							.valueOf(refrigerantId) }, null, null, null);

			cursor.moveToFirst();

			do {

				TemperaturePress temperaturePressItem = new TemperaturePress();

				temperaturePressItem.ref_id = cursor.getInt(cursor
						.getColumnIndex("refrigerantId"));
				temperaturePressItem.temperature = cursor.getFloat(cursor
						.getColumnIndex("temperature"));
				temperaturePressItem.pressure = cursor.getFloat(cursor
						.getColumnIndex("pressure"));

				temperaturePressList.add(temperaturePressItem);
			} while (cursor.moveToNext());

			// CLOSE THE CURSOR
			cursor.close();

			return temperaturePressList;
		}

		/**
		 * Returns the temperature whose chart pressure is nearest to the given pressure for one
		 * refrigerant, without interpolation. For chart pressures 100, 110 and 120 and an input of
		 * 112, the differences are 12, 2 and 8, so the 110 row's temperature is returned. On a tie
		 * the earlier row is kept, because the comparison is strict.
		 */
		public float getTemperatureForRefrigerantAndPressure(
				int refrigerantId, float pressure) {

			float returnTemperature = 0;

			Cursor pressCursor = myDataBase.query("temperaturePressure",
					new String[] { "temperature", "pressure" },
					"refrigerantId = ?", new String[] { String
							.valueOf(refrigerantId) }, null, null, null);

			pressCursor.moveToFirst();

			if (pressCursor != null) {
				// A row is taken only if its difference is below this starting value; when no row
				// qualifies, 0 is returned.
				float closestDifference = 10000;
				do {
					if (pressCursor.getCount() > 0) {

						// PICK THE CHART ROW WHOSE PRESSURE IS CLOSEST TO THE INPUT
						float pressureDifference = getAbsoluteValue(
								pressure, pressCursor.getFloat(pressCursor
										.getColumnIndex("pressure")));
						if (pressureDifference < closestDifference) {
							closestDifference = pressureDifference;

							returnTemperature = pressCursor.getFloat(pressCursor
									.getColumnIndex("temperature"));
						}
					}
				} while (pressCursor.moveToNext());

			}

			pressCursor.close();

			return returnTemperature;

		}

		/**
		 * Loads the whole Superheat table; its Superheat column lands in TargetSuperheat.
		 */
		public ArrayList<Superheat> getSuperheat() {

			ArrayList<Superheat> superheatArray = new ArrayList<Superheat>();

			Cursor cursor = myDataBase.query("Superheat", null, null, null,
					null, null, null);
			cursor.moveToFirst();

			do {

				Superheat superheat = new Superheat();
				superheat.WB = cursor.getFloat(cursor.getColumnIndex("WB"));
				superheat.DB = cursor.getFloat(cursor.getColumnIndex("DB"));
				superheat.TargetSuperheat = cursor.getFloat(cursor
						.getColumnIndex("Superheat"));

				superheatArray.add(superheat);

			} while (cursor.moveToNext());

			// CLOSE THE CURSOR
			cursor.close();
			return superheatArray;
		}

		/**
		 * Loads the whole Subcool table into row objects.
		 */
		public ArrayList<Subcool> getSubcool() {

			ArrayList<Subcool> subcoolArray = new ArrayList<Subcool>();

			Cursor cursor = myDataBase
					.query("Subcool", null, null, null, null, null, null);
			cursor.moveToFirst();

			do {

				Subcool subcool = new Subcool();
				subcool.IndoorWB = cursor.getInt(cursor
						.getColumnIndex("IndoorWB"));
				subcool.OutdoorDB = cursor.getFloat(cursor
						.getColumnIndex("OutdoorDB"));
				subcool.TargetSubcool = cursor.getFloat(cursor
						.getColumnIndex("TargetSubcool"));

				subcoolArray.add(subcool);

			} while (cursor.moveToNext());

			// CLOSE THE CURSOR
			cursor.close();
			return subcoolArray;
		}

		/**
		 * Writes the model back in two statements: project measurements into Project, then
		 * preferences and unit choices into Preferences. Numeric values are spliced into the SQL
		 * text as quoted literals.
		 */
		public void saveSmarTechData(MDataSource targetData) {

			MProject targetProject = targetData.project;
			MPreferences targetPreferences = targetData.preferences;
			MUnitSystem targetUnit = targetData.unitSystem;

			String sqlStatement = "UPDATE Project SET "
					+ "m_IndoorDryBulbSuper = '"
					+ targetProject.getm_IndoorDryBulbSuperheat()
					+ "',"
					+ "m_OutdoorDryBulbSuper = '"
					+ targetProject.getm_OutdoorDryBulbSuperheat()
					+ "',"
					+ "m_IndoorRelHumSuper = '"
					+ targetProject.getm_IndoorRelHumSuperheat()
					+ "',"
					+ "m_IndoorWetBulbSuper = '"
					+ targetProject.getm_IndoorWetBulbSuperheat()
					+ "',"
					+ "m_ManufTargetSuperheat = '"
					+ targetProject.getm_ManufTargetSuperheat()
					+ "', "
					+ "m_MeasuredSuctionLineTemp = '"
					+ targetProject.getm_MeasuredSuctionLineTemp()
					+ "', "
					+ "m_MeasuredSuctionLinePressure = '"
					+ targetProject.getm_MeasuredSuctionLinePressure()
					+ "', "
					+ "returnAirDryBulb = '"
					+ targetProject.returnAirDryBulb
					+ "',"
					+ "supplyAirDryBulb = '"
					+ targetProject.supplyAirDryBulb
					+ "',"
					+ "deltaT = '"
					+ targetProject.deltaT
					+ "',"
					+ "m_IndoorDryBulbSubcool = '"
					+ targetProject.getm_IndoorDryBulbSubcool()
					+ "',"
					+ "m_OutdoorDryBulbSubcool = '"
					+ targetProject.getm_OutdoorDryBulbSubcool()
					+ "',"
					+ "m_IndoorRelHumSubcool = '"
					+ targetProject.getm_IndoorRelHumSubcool()
					+ "',"
					+ "m_IndoorWetBulbSubcool = '"
					+ targetProject.getm_IndoorWetBulbSubcool()
					+ "',"
					+ "m_ManufTargetSubcool = '"
					+ targetProject.getm_ManufTargetSubcool()
					+ "', "
					+ "m_MeasuredLiquidLeavingTemp = '"
					+ targetProject.getm_MeasuredLiquidLeavingTemp()
					+ "', "
					+ "m_MeasuredLiquidLeavingPressure = '"
					+ targetProject.getm_MeasuredLiquidLeavingPressure() + "'";

			myDataBase.execSQL(sqlStatement);

			// The boolean is stored as 1 or 0, matching how loadSettingsData reads it back.
			int autoPop = 0;

			if (targetPreferences.autoPopAmbientTemp)
				autoPop = 1;

			// free-text fields are bound as arguments
			sqlStatement = "UPDATE Preferences SET "
					+ "m_WB_RH = '" + targetPreferences.getm_WB_RH() + "',"
					+ "m_RefID = '" + targetPreferences.refID + "'," + "dewId = '"
					+ targetPreferences.dewId + "'," + "m_RefIndex = '"
					+ targetPreferences.refIndex + "'," + "m_SuperheatTolarance = '"
					+ targetPreferences.getm_SuperheatTolarance() + "'," + "unitSystem = '"
					+ targetUnit.getUnitsTypeInt() + "'," + "unitPressure = "
					+ targetUnit.getPressureUnitsTypeInt() + ", m_GetTarget = '"
					+ targetPreferences.getM_GetTarget() + "'," + "autoPopAmbientTemp = '" + autoPop
					+ "'," + "notes = ?," + "AmbientTemp = '"
					+ targetPreferences.ambientTemp + "',"
					+ "m_BaroPressure = '" + targetPreferences.getm_BaroPressure() + "',"
					+ "elevation = '" + targetPreferences.getElevation() + "',"
					+ "firstName = ?,"
					+ "lastName = ?,"
					+ "emailProfile = ?,"
					+ "phone = ?,"
					+ "targetSuperheatField = ?,"
					+ "targetSubcoolField = ?,"
					+ "manualInput = '"	+ targetPreferences.manualInput + "'," + "emailCSV = '"
					+ targetPreferences.emailCSV + "'," + "emailPDF = '"
					+ targetPreferences.emailPDF + "'";

			// The array order must match the order of the ? placeholders: notes, firstName,
			// lastName, emailProfile, phone, targetSuperheatField, targetSubcoolField.
			// String.valueOf turns a null field into the text "null".
			myDataBase.execSQL(sqlStatement, new Object[] {
					String.valueOf(targetPreferences.notes),
					String.valueOf(targetPreferences.firstName),
					String.valueOf(targetPreferences.lastName),
					String.valueOf(targetPreferences.emailProfile),
					String.valueOf(targetPreferences.phone),
					String.valueOf(targetPreferences.targetSuperheatField),
					String.valueOf(targetPreferences.targetSubcoolField) });
		}

		/**
		 * One Superheat table row: a WB and DB pair with the target superheat for it.
		 */
		public class Superheat {

			public float WB;
			public float DB;
			public float TargetSuperheat;
		}

		/**
		 * One Subcool table row, as filled by getSubcool.
		 */
		public class Subcool {
			public float IndoorWB;
			public float OutdoorDB;
			public float TargetSubcool;
		}

		/**
		 * One chart point returned by getTemperaturePress.
		 */
		public class TemperaturePress {
			public int ref_id;
			public float temperature;
			public float pressure;
		}

		/**
		 * Entry built by getRefList. For a merged pair, ref_id is the bubble row's _id and dewId
		 * is the following row's _id; for any other row, dewId is 0.
		 */
		public class RefList {
			public int ref_id; // reference id
			public String refrigerant; // refrigerant name
			public int active; // active flag
			public int saved; // saved flag
			public int dewId; // dew id of refrigerant
		}// end inner class

}// end DBHelper class
