package com.belvivio.smartech.Info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvivio.smartech.R;
import com.belvivio.smartech.TopMenuBarActivity;
import com.belvivio.smartech.database.DBHelper;

import java.util.HashMap;

/*
 * This Activity class goes with the project_details_activity 
 * layout. It shows all the information about the project, and allows the 
 * user to change it. It deals with setting values to the appropriate text 
 * fields and fetching and saving data to the phone's database. 
 */
public class ProjectDetailsActivity extends TopMenuBarActivity {
	 
	/**
	 * Opens a confirmation dialog. Nothing is cleared until the user confirms.
	 */
	Button clearButton;
	
	EditText projectNameField;
	EditText customerNameField;
	EditText addressLine1Field;
	EditText addressLine2Field;
	EditText cityField;
	EditText stateField;
	EditText zipField;
	EditText phoneNumberField;
	EditText emailField;
	EditText refrigerantField;
	EditText manufacturerField;
	EditText condenserModelField;
	EditText condenserSerialField;
	EditText evaporatorModelField;
	EditText evaporatorSerialField;
	
	/**
	 * Shared helper that reads and writes the project details.
	 */
	DBHelper myDbHelper = null;
	
	/*
	 * OnClickListener for the clear button
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	displayClearDialog();
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	/*
    	 * Basics: set the content view from the layout. 
    	 */
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.project_details_activity);
        
    	/*
    	 * Get an instance of the main Database Helper object, 
    	 * which deals with all reading, writing, and manipulation of 
    	 * the database. 
    	 */
        if(myDbHelper == null) 
        	myDbHelper = DBHelper.getInstance(this, getApplicationContext().getPackageName());
    	
        /*
    	 * Gets the clear button and sets its onClickListener. 
    	 */
    	clearButton = findViewById(R.id.project_details_clear_all_button);
    	// The button's listener only opens the dialog. Clearing happens in the dialog's Yes
    	// handler.
    	clearButton.setOnClickListener(btnOnClickListener);
    	
    	/*
    	 * Get the EditText fields from the layout and assign them to each of our variables. 
    	 */
    	projectNameField = findViewById(R.id.projectNameField);
    	customerNameField = findViewById(R.id.customerNameField);
    	addressLine1Field = findViewById(R.id.addressLine1Field);
    	addressLine2Field = findViewById(R.id.addressLine2Field);
    	cityField = findViewById(R.id.cityField);
    	stateField = findViewById(R.id.stateField);
    	zipField = findViewById(R.id.zipField);
    	phoneNumberField = findViewById(R.id.phoneNumberField);
    	emailField = findViewById(R.id.emailField);
    	refrigerantField = findViewById(R.id.refrigerantField);
    	manufacturerField = findViewById(R.id.manufacturerField);
    	condenserModelField = findViewById(R.id.condenserModelField);
    	condenserSerialField = findViewById(R.id.condenserSerialField);
    	evaporatorModelField = findViewById(R.id.evaporatorModelField);
    	evaporatorSerialField = findViewById(R.id.evaporatorSerialField);
    	
    	/*
    	 * Fill the fields with the project details already saved in the database.
    	 */
    	populateTextFieldsFromDatabase();	
    }

    //---------------------------------------- Helper Methods ----------------------------------------------/

    /*
     * This method sets data from the database into the appropriate text fields. It looks up each of 
     * the project detail keys in the HashMap and sets the stored value into the matching field. 
     */
    private void populateTextFieldsFromDatabase() {
    	// Key index i always belongs to the same field (0 is project name through 14 is evaporator
    	// serial). saveDataInTextFields uses the same order, and the key array needs at least 15
    	// entries. A key missing from the map yields null, which the field shows as empty.
    	HashMap<String, String> projectDetailsDataMap = myDbHelper.getProjectDetailsDataMap();
    	String[] projectDetailsKeyArray = myDbHelper.getProjectDetailsKeyArray();
    	
    	projectNameField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[0]));
    	customerNameField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[1]));
    	addressLine1Field.setText(projectDetailsDataMap.get(projectDetailsKeyArray[2]));
    	addressLine2Field.setText(projectDetailsDataMap.get(projectDetailsKeyArray[3]));
    	cityField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[4]));
    	stateField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[5]));
    	zipField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[6]));
    	phoneNumberField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[7]));
    	emailField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[8]));
    	refrigerantField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[9]));
    	manufacturerField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[10]));
    	condenserModelField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[11]));
    	condenserSerialField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[12]));
    	evaporatorModelField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[13]));
    	evaporatorSerialField.setText(projectDetailsDataMap.get(projectDetailsKeyArray[14]));
    }
    
    /*
     * This method will clear all text fields in the activity
     */
    private void clearTextFields() {
    	// Clears only the screen. The database keeps the old values until saveDataInTextFields
    	// runs on stop. At that point empty strings are written for all 15 keys, so a clear
    	// followed by leaving the screen cannot be undone.
    	projectNameField.setText("");
    	customerNameField.setText("");
    	addressLine1Field.setText("");
    	addressLine2Field.setText("");
    	cityField.setText("");
    	stateField.setText("");
    	zipField.setText("");
    	phoneNumberField.setText("");
    	emailField.setText("");
    	refrigerantField.setText("");
    	manufacturerField.setText("");
    	condenserModelField.setText("");
    	condenserSerialField.setText("");
    	evaporatorModelField.setText("");
    	evaporatorSerialField.setText("");
    }
    
    /*
     * This method goes through the text fields that are editable and saves the information to the 
     * HashMap. It then calls the saveProjectDetails() method in the DBHelper which saves 
     * the HashMap to the database. 
     */
    private void saveDataInTextFields() {
    	// A fresh map gets all 15 keys, so a blank field is saved as an empty string rather than
    	// being left out.
    	HashMap<String, String> dataMap = new HashMap<String, String>();
    	String[] keyArray = myDbHelper.getProjectDetailsKeyArray();
    	
    	dataMap.put(keyArray[0], projectNameField.getText().toString());
    	dataMap.put(keyArray[1], customerNameField.getText().toString());
    	dataMap.put(keyArray[2], addressLine1Field.getText().toString());
    	dataMap.put(keyArray[3], addressLine2Field.getText().toString());
    	dataMap.put(keyArray[4], cityField.getText().toString());
    	dataMap.put(keyArray[5], stateField.getText().toString());
    	dataMap.put(keyArray[6], zipField.getText().toString());
    	dataMap.put(keyArray[7], phoneNumberField.getText().toString());
    	dataMap.put(keyArray[8], emailField.getText().toString());
    	dataMap.put(keyArray[9], refrigerantField.getText().toString());
    	dataMap.put(keyArray[10], manufacturerField.getText().toString());
    	dataMap.put(keyArray[11], condenserModelField.getText().toString());
    	dataMap.put(keyArray[12], condenserSerialField.getText().toString());
    	dataMap.put(keyArray[13], evaporatorModelField.getText().toString());
    	dataMap.put(keyArray[14], evaporatorSerialField.getText().toString());
    
    	myDbHelper.saveProjectDetails(dataMap);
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
     * This method displays a dialog asking the user to confirm clearing all text fields.
     */
    private void displayClearDialog() {
    	// The Yes button clears the fields. The No button has no action because the dialog
    	// dismisses itself after either button.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);		//I am using the Builder pattern to build my dialog box
    	
    	builder.setTitle(getString(R.string.clear_all_questions))
    		   .setPositiveButton(getString(R.string.yes_caps), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This only empties the fields. The cleared state is persisted when the
                        // activity stops.
                        clearTextFields();
                    }
                })
               .setNegativeButton(getString(R.string.no_caps), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       //Do nothing. The dialog will dismiss on its own. 
                   }
               })
               .setIcon(android.R.drawable.ic_dialog_alert)
               .show();	//.show() creates the dialog and shows it.
    }
    
    /*
     * This overrides the default onStop() method to save the entered data and finish the activity 
     */
    @Override
    protected void onStop() {
    	// Any stop, such as another app coming forward or the screen turning off, saves the fields
    	// and closes this screen. The clear dialog runs inside this activity, so showing it does
    	// not trigger this save.
    	super.onStop();
    	saveAndFinish();
    }
    
}
