package com.belvivio.smartech.Info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belvivio.smartech.R;
import com.belvivio.smartech.TopMenuBarActivity;
import com.belvivio.smartech.database.DBHelper;

import java.util.HashMap;

/**
 * Screen for editing the company details. Values are loaded from the database when it is created
 * and written back whenever it stops.
 */
public class CompanyInfoActivity extends TopMenuBarActivity {
	
	EditText companyNameField;
	EditText addressLine1Field;
	EditText addressLine2Field;
	EditText cityField;
	EditText stateField;
	EditText zipField;
	EditText phoneNumberField;
	EditText emailField;
	EditText websiteField;
	EditText serviceTech1Field;
	EditText serviceTech2Field;
	EditText serviceTech3Field;
	EditText serviceTech4Field;
	
	DBHelper myDbHelper = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	/*
    	 * Basics: set the content view from the layout. 
    	 */
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.company_info_activity);
        
    	/*
    	 * Get an instance of the main Database Helper object, 
    	 * which deals with all reading, writing, and manipulation of 
    	 * the database.  
    	 */
        myDbHelper = DBHelper.getInstance(this, getApplicationContext().getPackageName());

    	/*
    	 * Get the EditText fields from the layout and assign them to each of our variables. 
    	 */
    	companyNameField = findViewById(R.id.companyNameField);
    	addressLine1Field = findViewById(R.id.addressLine1Field);
    	addressLine2Field = findViewById(R.id.addressLine2Field);
    	cityField = findViewById(R.id.cityField);
    	stateField = findViewById(R.id.stateField);
    	zipField = findViewById(R.id.zipField);
    	phoneNumberField = findViewById(R.id.phoneNumberField);
    	emailField = findViewById(R.id.emailField);
    	websiteField = findViewById(R.id.websiteField);
    	serviceTech1Field = findViewById(R.id.serviceTech1Field);
    	serviceTech2Field = findViewById(R.id.serviceTech2Field);
    	serviceTech3Field = findViewById(R.id.serviceTech3Field);
    	serviceTech4Field = findViewById(R.id.serviceTech4Field);
    	
    	/*
    	 * Fill the fields with the company data already saved in the database. 
    	 */
    	populateTextFieldsFromDatabase();
    }
    
    //---------------------------------------- Helper Methods ----------------------------------------------/
    
    /*
     * This method sets data from the database into the appropriate text fields. It looks up each of 
     * the company keys in the HashMap and sets the stored value into the matching field. 
     */
    private void populateTextFieldsFromDatabase() {
    	// Key index i always belongs to the same field (0 is company name through 12 is the fourth
    	// service tech). saveDataInTextFields must use the same order, and the key array needs at
    	// least 13 entries. A key missing from the map yields null, which the field shows as
    	// empty.
    	HashMap<String, String> companyDataMap = myDbHelper.getCompanyDataMap();
    	String[] companyKeyArray = myDbHelper.getCompanyKeyArray();
    	
    	companyNameField.setText(companyDataMap.get(companyKeyArray[0]));
    	addressLine1Field.setText(companyDataMap.get(companyKeyArray[1]));
    	addressLine2Field.setText(companyDataMap.get(companyKeyArray[2]));
    	cityField.setText(companyDataMap.get(companyKeyArray[3]));
    	stateField.setText(companyDataMap.get(companyKeyArray[4]));
    	zipField.setText(companyDataMap.get(companyKeyArray[5]));
    	phoneNumberField.setText(companyDataMap.get(companyKeyArray[6]));
    	emailField.setText(companyDataMap.get(companyKeyArray[7]));
    	websiteField.setText(companyDataMap.get(companyKeyArray[8]));
    	serviceTech1Field.setText(companyDataMap.get(companyKeyArray[9]));
    	serviceTech2Field.setText(companyDataMap.get(companyKeyArray[10]));
    	serviceTech3Field.setText(companyDataMap.get(companyKeyArray[11]));
    	serviceTech4Field.setText(companyDataMap.get(companyKeyArray[12]));
    }
    
    /*
     * This method goes through the text fields that are editable and saves the information to the 
     * HashMap. It then calls the saveCompanyDetails() method in the DBHelper which saves 
     * the HashMap to the database. 
     */
    private void saveDataInTextFields() {
    	// A fresh map gets all 13 keys, so a blank field is saved as an empty string rather than
    	// being left out.
    	HashMap<String, String> dataMap = new HashMap<String, String>();
    	String[] keyArray = myDbHelper.getCompanyKeyArray();
    	
    	dataMap.put(keyArray[0], companyNameField.getText().toString());
    	dataMap.put(keyArray[1], addressLine1Field.getText().toString());
    	dataMap.put(keyArray[2], addressLine2Field.getText().toString());
    	dataMap.put(keyArray[3], cityField.getText().toString());
    	dataMap.put(keyArray[4], stateField.getText().toString());
    	dataMap.put(keyArray[5], zipField.getText().toString());
    	dataMap.put(keyArray[6], phoneNumberField.getText().toString());
    	dataMap.put(keyArray[7], emailField.getText().toString());
    	dataMap.put(keyArray[8], websiteField.getText().toString());
    	dataMap.put(keyArray[9], serviceTech1Field.getText().toString());
    	dataMap.put(keyArray[10], serviceTech2Field.getText().toString());
    	dataMap.put(keyArray[11], serviceTech3Field.getText().toString());
    	dataMap.put(keyArray[12], serviceTech4Field.getText().toString());
    	
    	myDbHelper.saveCompanyDetails(dataMap);
    }
    
    /**
     * Reports RESULT_OK with an empty intent. The caller gets no data back, only the fact that the
     * screen closed.
     */
    private void saveAndFinish() {
    	saveDataInTextFields();
        Intent i = new Intent();
		setResult(Activity.RESULT_OK, i);
		finish();
    }
    
    /*
     * This overrides the default onStop() method to save the entered data and finish the activity 
     */
    @Override
    protected void onStop() {
    	// Any stop, such as another app coming forward or the screen turning off, saves the fields
    	// and closes this screen. Returning to it reloads from the database in onCreate.
    	super.onStop();
    	saveAndFinish();
    }
}
